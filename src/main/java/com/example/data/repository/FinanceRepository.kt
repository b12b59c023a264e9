/*
 * Wraps four DAOs behind one repository: reads come out as Flows of entity lists and running
 * totals, and writes are suspend calls passed straight to the matching DAO. Callers observe the
 * Flow properties for changes and call the suspend methods from a coroutine to change the stored
 * data. Two prepopulate methods seed default bank accounts and subjects.
 */
package com.example.data.repository

import com.example.data.local.BankAccountDao
import com.example.data.local.ExpenseDao
import com.example.data.local.IncomeDao
import com.example.data.local.SubjectDao
import com.example.data.model.BankAccount
import com.example.data.model.Expense
import com.example.data.model.Income
import com.example.data.model.Subject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FinanceRepository(
    private val expenseDao: ExpenseDao,
    private val incomeDao: IncomeDao,
    private val subjectDao: SubjectDao,
    private val bankAccountDao: BankAccountDao
) {
    /**
     * Each Flow is requested from its DAO once, when the repository is built, and the property
     * keeps returning that same Flow object.
     */
    val allExpenses: Flow<List<Expense>> = expenseDao.getAllExpenses()
    val allIncomes: Flow<List<Income>> = incomeDao.getAllIncomes()
    val allSubjects: Flow<List<Subject>> = subjectDao.getAllSubjects()
    val allBankAccounts: Flow<List<BankAccount>> = bankAccountDao.getAllBankAccounts()
    /**
     * The DAO total Flows emit nullable values, and a null becomes 0L, so collectors of
     * totalExpenses and totalIncomes always get a number.
     */
    val totalExpenses: Flow<Long> = expenseDao.getTotalExpensesFlow().map { it ?: 0L }
    val totalIncomes: Flow<Long> = incomeDao.getTotalIncomesFlow().map { it ?: 0L }

    /**
     * Each write method forwards its argument unchanged, so conflict and missing-row behaviour are
     * whatever the DAO defines.
     */
    suspend fun insertExpense(expense: Expense) {
        expenseDao.insertExpense(expense)
    }

    suspend fun deleteExpense(expense: Expense) {
        expenseDao.deleteExpense(expense)
    }

    suspend fun insertIncome(income: Income) {
        incomeDao.insertIncome(income)
    }

    suspend fun deleteIncome(income: Income) {
        incomeDao.deleteIncome(income)
    }

    suspend fun insertSubject(subject: Subject) {
        subjectDao.insertSubject(subject)
    }

    suspend fun insertBankAccount(bankAccount: BankAccount) {
        bankAccountDao.insertBankAccount(bankAccount)
    }

    /**
     * Update goes through its own DAO call rather than insert, so the DAO decides how the row
     * being changed is matched.
     */
    suspend fun updateBankAccount(bankAccount: BankAccount) {
        bankAccountDao.updateBankAccount(bankAccount)
    }

    suspend fun deleteBankAccount(bankAccount: BankAccount) {
        bankAccountDao.deleteBankAccount(bankAccount)
    }

    /**
     * Nothing here checks for existing rows, so calling it twice passes the same four accounts
     * again, and the DAO's key and conflict rules decide the outcome.
     */
    suspend fun prepopulateDefaultBankAccounts() {
        val defaults = listOf(
            BankAccount(name = "ملی", balance = 1500000, colorHex = "#005B9F", isCashWallet = false),
            BankAccount(name = "ملت", balance = 2000000, colorHex = "#E53935", isCashWallet = false),
            BankAccount(name = "صادرات", balance = 500000, colorHex = "#1E3D59", isCashWallet = false),
            BankAccount(name = "کیف پول", balance = 100000, colorHex = "#43A047", isCashWallet = true)
        )
        // All defaults go in one batched DAO call instead of one call per account.
        bankAccountDao.insertBankAccounts(defaults)
    }

    suspend fun prepopulateDefaultSubjects() {
        // Every seeded subject has isDefault set to true.
        val defaults = listOf(
            Subject(name = "خرید سوپرمارکت", isDefault = true),
            Subject(name = "اجاره و مسکن", isDefault = true),
            Subject(name = "قبوض و شارژ", isDefault = true),
            Subject(name = "حمل و نقل و بنزین", isDefault = true),
            Subject(name = "کافه و رستوران", isDefault = true),
            Subject(name = "پزشکی و سلامت", isDefault = true),
            Subject(name = "آموزش و کتاب", isDefault = true),
            Subject(name = "تفریح و سفر", isDefault = true),
            Subject(name = "حقوق و دستمزد", isDefault = true),
            Subject(name = "یارانه و سود بانکی", isDefault = true),
            Subject(name = "سایر موارد", isDefault = true)
        )
        subjectDao.insertSubjects(defaults)
    }
}
