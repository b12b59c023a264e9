/*
 * One row of the incomes table: a Long amount, with the date and all bank and person details as
 * free strings; id 0 means Room assigns the key.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "incomes")
data class Income(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val amount: Long,
    val date: String,
    val bank: String,
    val cardNumber: String,
    val sheba: String,
    val fromPerson: String,
    val subject: String
)
