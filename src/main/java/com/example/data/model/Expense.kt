/*
 * One row of the expenses table; an id of 0 lets Room assign the key on insert, and dates are free
 * strings.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "expenses")
data class Expense(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val amount: Long,
    val subject: String,
    val date: String,
    val dayOfWeek: String,
    val bankCard: String
)
