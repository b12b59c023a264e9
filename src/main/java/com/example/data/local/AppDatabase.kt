/*
 * Room database over four tables: expenses, incomes, subjects and bank accounts. It hands out one
 * DAO per table and keeps one instance per process. The volatile field is first read without a
 * lock; only a caller that finds it null enters the lock and checks again. This way, concurrent
 * first calls build the database only once, and later callers never block.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.BankAccount
import com.example.data.model.Expense
import com.example.data.model.Income
import com.example.data.model.Subject

@Database(
    entities = [Expense::class, Income::class, Subject::class, BankAccount::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun expenseDao(): ExpenseDao
    abstract fun incomeDao(): IncomeDao
    abstract fun subjectDao(): SubjectDao
    abstract fun bankAccountDao(): BankAccountDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * One database per process, opened on first use with the application context.
         */
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Second check inside the lock, because another thread may have built and stored
                // the instance while this one waited.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "hesabyar_database"
                ).build().also { INSTANCE = it }
            }
    }
}
