/*
 * Same shape as ExpenseDao, for the incomes table: a live list, a live SUM(amount) that is null
 * with no rows, and suspend insert and delete by primary key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.example.data.model.Income
import kotlinx.coroutines.flow.Flow

@Dao
interface IncomeDao {
    @Query("SELECT * FROM incomes")
    fun getAllIncomes(): Flow<List<Income>>

    @Query("SELECT SUM(amount) FROM incomes")
    fun getTotalIncomesFlow(): Flow<Long?>

    @Insert
    suspend fun insertIncome(income: Income)

    @Delete
    suspend fun deleteIncome(income: Income)
}
