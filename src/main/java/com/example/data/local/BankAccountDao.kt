/*
 * Room access to the bank_accounts table. A Flow re-emits the full list whenever the table
 * changes. Suspend calls insert one row or a list, and update or delete a row matched on its
 * primary key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.BankAccount
import kotlinx.coroutines.flow.Flow

@Dao
interface BankAccountDao {
    @Query("SELECT * FROM bank_accounts")
    fun getAllBankAccounts(): Flow<List<BankAccount>>

    @Insert
    suspend fun insertBankAccount(bankAccount: BankAccount)

    @Insert
    suspend fun insertBankAccounts(bankAccounts: List<BankAccount>)

    @Update
    suspend fun updateBankAccount(bankAccount: BankAccount)

    @Delete
    suspend fun deleteBankAccount(bankAccount: BankAccount)
}
