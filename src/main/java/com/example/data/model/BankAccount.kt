package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * balance is the account's initial balance; FinanceViewModel adds the transactions that name it.
 */
@Entity(tableName = "bank_accounts")
data class BankAccount(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val balance: Long,
    val colorHex: String,
    val isCashWallet: Boolean
)
