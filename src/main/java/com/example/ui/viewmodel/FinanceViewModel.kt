/*
 * Holds the finance screens' state and actions. Settings are read once from one SharedPreferences
 * file into MutableStateFlows and written back by each setter, while the Room-backed lists come
 * from a FinanceRepository built in init and are exposed as StateFlows through stateIn. Derived
 * flows, namely per-account balances, the overall balance and the daily and monthly chart series,
 * are built by combining or mapping those StateFlows, so they recompute whenever the underlying
 * lists emit. Each write action launches in viewModelScope and goes through the repository, and
 * the UI sees its effect only when the flows re-emit. The export methods read the current
 * StateFlow values.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.BankAccount
import com.example.data.model.Expense
import com.example.data.model.Income
import com.example.data.model.Subject
import com.example.data.repository.FinanceRepository
import com.example.ui.util.PdfReportGenerator
import com.example.ui.util.PersianCalendarHelper
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FinanceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One private preferences file backs every persisted setting and the one-time prepopulation
     * flag; each setter writes to it with apply(), which stores asynchronously.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("hesabyar_prefs", Context.MODE_PRIVATE)
    private val repository: FinanceRepository

    // Theme state
    private val _isDarkTheme = MutableStateFlow(prefs.getBoolean("is_dark_theme", false))
    /**
     * Initial values for these settings are read synchronously from prefs at construction, with
     * the given defaults used when a key is absent.
     */
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()

    private val _themeColor = MutableStateFlow(prefs.getString("theme_color", "blue") ?: "blue")
    val themeColor: StateFlow<String> = _themeColor.asStateFlow()

    /**
     * Starts from a constant instead of prefs, so the font_family key written by setFontFamily is
     * not read back in this class.
     */
    private val _fontFamily = MutableStateFlow("vazir")
    val fontFamily: StateFlow<String> = _fontFamily.asStateFlow()

    private val _fontSize = MutableStateFlow(prefs.getString("font_size", "medium") ?: "medium")
    val fontSize: StateFlow<String> = _fontSize.asStateFlow()

    private val _language = MutableStateFlow("fa")
    val language: StateFlow<String> = _language.asStateFlow()

    private val _currencyUnit = MutableStateFlow(prefs.getString("currency_unit", "rial") ?: "rial")
    val currencyUnit: StateFlow<String> = _currencyUnit.asStateFlow()

    private val _isAppLockEnabled = MutableStateFlow(prefs.getBoolean("is_app_lock_enabled", false))
    val isAppLockEnabled: StateFlow<Boolean> = _isAppLockEnabled.asStateFlow()

    /**
     * An empty string means no passcode is set; setAppLockEnabled(false) resets it to that value.
     */
    private val _appPasscode = MutableStateFlow(prefs.getString("app_passcode", "") ?: "")
    val appPasscode: StateFlow<String> = _appPasscode.asStateFlow()

    private val _isBiometricEnabled = MutableStateFlow(prefs.getBoolean("is_biometric_enabled", false))
    val isBiometricEnabled: StateFlow<Boolean> = _isBiometricEnabled.asStateFlow()

    // Room Items streams
    val expenses: StateFlow<List<Expense>>
    val incomes: StateFlow<List<Income>>
    val subjects: StateFlow<List<Subject>>

    // BankAccount streams
    val bankAccounts: StateFlow<List<BankAccount>>
    /**
     * Each account paired with its computed balance; see the combine in init for how the number is
     * derived.
     */
    val bankAccountsWithBalances: StateFlow<List<Pair<BankAccount, Long>>>

    // Summary streams
    val totalExpenses: StateFlow<Long>
    val totalIncomes: StateFlow<Long>
    /**
     * Difference of total incomes and total expenses only; account starting balances do not enter
     * it.
     */
    val balance: StateFlow<Long>

    // Charts streams
    val dailyExpensesChartData: StateFlow<List<Pair<String, Double>>>
    val monthlyExpensesChartData: StateFlow<List<Pair<String, Double>>>

    /**
     * Order matters here: repository must be assigned before any stream below reads it, and every
     * stream val declared above without an initializer must be assigned exactly once in this
     * block.
     */
    init {
        val db = AppDatabase.getDatabase(application)
        repository = FinanceRepository(
            expenseDao = db.expenseDao(),
            incomeDao = db.incomeDao(),
            subjectDao = db.subjectDao(),
            bankAccountDao = db.bankAccountDao()
        )

        // Prepopulate default subjects and bank accounts once
        viewModelScope.launch {
            // The flag is written only after both prepopulate calls have returned.
            val hasPrepopulated = prefs.getBoolean("has_prepopulated_defaults_v3", false)
            if (!hasPrepopulated) {
                repository.prepopulateDefaultSubjects()
                repository.prepopulateDefaultBankAccounts()
                prefs.edit().putBoolean("has_prepopulated_defaults_v3", true).apply()
            }
        }

        // Initialize streams
        expenses = repository.allExpenses
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        incomes = repository.allIncomes
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        subjects = repository.allSubjects
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        bankAccounts = repository.allBankAccounts
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        // Recomputes on any emission of accounts, expenses or incomes. Starting from the account's
        // stored balance, it adds each income and subtracts each expense whose bank text, after
        // the two fixed prefixes are stripped and the text is trimmed, equals the trimmed account
        // name. Example: account Home with stored balance 1,000, one matching income of 500 and
        // one matching expense of 200 yields 1,300. A record whose bank text matches no account
        // changes no balance.
        bankAccountsWithBalances = combine(
            repository.allBankAccounts,
            expenses,
            incomes
        ) { accounts, expList, incList ->
            accounts.map { bank ->
                var balance = bank.balance
                // Add incomes linked to this bank
                for (income in incList) {
                    // removePrefix runs in order, longer prefix first and then the shorter one, so
                    // a value carrying only the shorter prefix is still cleaned.
                    val incomeBankClean = income.bank.removePrefix("کارت بانک ").removePrefix("بانک ").trim()
                    if (incomeBankClean == bank.name.trim()) {
                        balance += income.amount
                    }
                }
                // Subtract expenses linked to this bank
                for (expense in expList) {
                    val expenseBankClean = expense.bankCard.removePrefix("کارت بانک ").removePrefix("بانک ").trim()
                    if (expenseBankClean == bank.name.trim()) {
                        balance -= expense.amount
                    }
                }
                Pair(bank, balance)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        totalExpenses = repository.totalExpenses
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

        totalIncomes = repository.totalIncomes
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

        // Example: incomes of 5,000 and expenses of 3,200 give 1,800; both inputs start at 0, so
        // this also starts at 0.
        balance = combine(totalIncomes, totalExpenses) { inc, exp ->
            inc - exp
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

        // Analytics dynamic charts
        dailyExpensesChartData = expenses.map { exps ->
            val recentDays = (0..6).map { offset ->
                val tempCal = Calendar.getInstance()
                // Offsets 0..6 step back from today to six days ago; the list is reversed
                // afterwards, so the chart runs oldest to newest and ends with today. The window
                // is worked out each time the expense list emits.
                tempCal.add(Calendar.DAY_OF_YEAR, -offset)

                val gy = tempCal.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, hence the +1 before conversion to the Persian
                // date.
                val gm = tempCal.get(Calendar.MONTH) + 1
                val gd = tempCal.get(Calendar.DAY_OF_MONTH)

                val (py, pm, pd) = PersianCalendarHelper.getPersianDate(gy, gm, gd)
                // Locale.US keeps the digits ASCII, giving a zero-padded yyyy/MM/dd key.
                val dateStr = String.format(Locale.US, "%04d/%02d/%02d", py, pm, pd)
                val shortDayName = PersianCalendarHelper.getPersianDayOfWeek(tempCal.get(Calendar.DAY_OF_WEEK))

                Pair(dateStr, shortDayName)
            }.reversed()

            // An expense counts for a day when its date equals the key in either ASCII or Persian
            // digits, so both stored forms are summed; a day with no expenses gets 0.0.
            recentDays.map { (dateStr, dayName) ->
                val total = exps.filter { exp ->
                    exp.date == PersianCalendarHelper.toPersianDigits(dateStr) || exp.date == dateStr
                }.sumOf { it.amount }
                Pair(dayName, total.toDouble())
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        // Builds one bar per MONTH_NAMES entry for the current Persian year only; expenses dated
        // in other years never match the prefix.
        monthlyExpensesChartData = expenses.map { exps ->
            val currentPersianDate = PersianCalendarHelper.getCurrentPersianDate()
            val py = currentPersianDate.first

            PersianCalendarHelper.MONTH_NAMES.mapIndexed { index, monthName ->
                val monthKey = String.format(Locale.US, "%04d/%02d", py, index + 1)
                val monthKeyDigits = PersianCalendarHelper.toPersianDigits(monthKey)
                val total = exps.filter { exp ->
                    exp.date.startsWith(monthKey) || exp.date.startsWith(monthKeyDigits)
                }.sumOf { it.amount }
                // Labels are cut to at most five characters; shorter names stay whole.
                Pair(monthName.substring(0, minOf(monthName.length, 5)), total.toDouble())
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    }

    // Theme Actions
    fun toggleTheme() {
        // Reads the current value, flips it and persists that same value, so the state and prefs
        // stay in step.
        val next = !_isDarkTheme.value
        _isDarkTheme.value = next
        prefs.edit().putBoolean("is_dark_theme", next).apply()
    }

    fun setThemeColor(color: String) {
        _themeColor.value = color
        prefs.edit().putString("theme_color", color).apply()
    }

    fun setFontFamily(font: String) {
        _fontFamily.value = "vazir" // Always vazir in Farsi
        prefs.edit().putString("font_family", "vazir").apply()
    }

    fun setFontSize(size: String) {
        _fontSize.value = size
        prefs.edit().putString("font_size", size).apply()
    }

    fun setLanguage(lang: String) {
        _language.value = "fa" // Always fa
        prefs.edit().putString("language", "fa").apply()
    }

    fun setCurrencyUnit(unit: String) {
        _currencyUnit.value = unit
        prefs.edit().putString("currency_unit", unit).apply()
    }

    // Security & Passcode Actions
    fun setAppLockEnabled(enabled: Boolean) {
        _isAppLockEnabled.value = enabled
        prefs.edit().putBoolean("is_app_lock_enabled", enabled).apply()
        // Turning the lock off also clears the passcode and disables biometrics, each persisted
        // through its own setter; turning it on leaves both as they are, for the caller to set.
        if (!enabled) {
            setAppPasscode("")
            setBiometricEnabled(false)
        }
    }

    fun setAppPasscode(passcode: String) {
        _appPasscode.value = passcode
        prefs.edit().putString("app_passcode", passcode).apply()
    }

    fun setBiometricEnabled(enabled: Boolean) {
        _isBiometricEnabled.value = enabled
        prefs.edit().putBoolean("is_biometric_enabled", enabled).apply()
    }

    // Export transactions to a CSV file and share it
    fun exportToExcel(context: Context) {
        // Takes a snapshot of the StateFlow values at launch; before those flows have been
        // collected they still hold their empty initial lists.
        viewModelScope.launch {
            val currentExps = expenses.value
            val currentIncs = incomes.value

            val sb = StringBuilder()
            sb.append("\uFEFF") // Excel Byte order mark for Persian/UTF-8 rendering
            // The header defines seven columns, and each row below appends exactly seven fields in
            // this order.
            sb.append("نوع تراکنش,موضوع,مبلغ,تاریخ,روز هفته,بانک/کارت,بابت/شخص/شبا\n")
            // A field holding a comma, quote or line break is quoted, with its quotes doubled.
            fun csv(s: String) = if (s.any { it in ",\"\r\n" }) "\"" + s.replace("\"", "\"\"") + "\"" else s

            // Append Incomes
            currentIncs.forEach { inc ->
                val info = listOfNotNull(inc.fromPerson, if (inc.sheba.isNotBlank()) "شبا: ${inc.sheba}" else null)
                    .filter { it.isNotBlank() }
                    .joinToString(" - ")
                // Income rows put - in the weekday column and, in the last column, the payer and
                // labelled sheba joined with " - ", with blank parts dropped. Amounts go unquoted
                // because a Long's toString holds no comma. Example of csv quoting: a"b,c becomes
                // "a""b,c".
                sb.append("درآمد,").append(csv(inc.subject) + ",").append(inc.amount.toString() + ",")
                    .append(csv(inc.date) + ",").append("-,").append(csv(inc.bank) + ",").append(csv(info) + "\n")
            }

            // Append Expenses
            currentExps.forEach { exp ->
                sb.append("هزینه,").append(csv(exp.subject) + ",").append(exp.amount.toString() + ",")
                    .append(csv(exp.date) + ",").append(csv(exp.dayOfWeek) + ",").append(csv(exp.bankCard) + ",")
                    .append("-\n")
            }

            // Write to local cache dir and trigger share Intent
            try {
                // The name is fixed, so each export overwrites the previous file in the cache
                // directory.
                val fileName = "HesabYar_Backup.csv"
                val file = File(context.cacheDir, fileName)
                file.writeText(sb.toString(), Charsets.UTF_8)

                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws, and that exception lands in the catch below.
                val fileUri = FileProvider.getUriForFile(context, "com.example.fileprovider", file)
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/csv"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // Grants the receiving app read access to the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                val chooser = Intent.createChooser(shareIntent, "ذخیره یا ارسال فایل اکسل پشتیبان")
                // NEW_TASK allows the chooser to start from a non-Activity context such as the
                // application.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
            } catch (e: Exception) {
                // Failures are only logged; the caller gets no result or signal.
                e.printStackTrace()
            }
        }
    }

    // Generate PDF report
    fun exportToPdf(context: Context) {
        viewModelScope.launch {
            val currentExps = expenses.value
            val currentIncs = incomes.value
            // Passes the current snapshot to the generator, incomes first and then expenses.
            PdfReportGenerator.generateMonthlyPdfReport(context, currentIncs, currentExps)
        }
    }

    // Bank Account Actions
    fun addBankAccount(name: String, initialBalance: Long, colorHex: String, isWallet: Boolean) {
        // The given starting balance becomes the stored balance, which bankAccountsWithBalances
        // then adds incomes to and subtracts expenses from.
        viewModelScope.launch {
            val newBank = BankAccount(
                name = name,
                balance = initialBalance,
                colorHex = colorHex,
                isCashWallet = isWallet
            )
            repository.insertBankAccount(newBank)
        }
    }

    fun deleteBankAccount(bankAccount: BankAccount) {
        viewModelScope.launch {
            repository.deleteBankAccount(bankAccount)
        }
    }

    fun updateBankAccount(bankAccount: BankAccount) {
        viewModelScope.launch {
            repository.updateBankAccount(bankAccount)
        }
    }

    // Expense Actions
    fun addExpense(
        amount: Long,
        subject: String,
        date: String,
        dayOfWeek: String,
        bankCard: String
    ) {
        // bankCard has to hold the account name, optionally with one of the stripped prefixes, for
        // this expense to count in that account's computed balance. date has to be yyyy/MM/dd in
        // ASCII or Persian digits for the charts to count it. In this class dayOfWeek is read only
        // by the CSV export.
        viewModelScope.launch {
            repository.insertExpense(
                Expense(
                    amount = amount,
                    subject = subject,
                    date = date,
                    dayOfWeek = dayOfWeek,
                    bankCard = bankCard
                )
            )
        }
    }

    fun deleteExpense(expense: Expense) {
        viewModelScope.launch {
            repository.deleteExpense(expense)
        }
    }

    // Income Actions
    fun addIncome(
        amount: Long,
        date: String,
        bank: String,
        cardNumber: String,
        sheba: String,
        fromPerson: String,
        subject: String
    ) {
        // bank plays the same matching role for account balances as an expense's bankCard, and a
        // non-blank sheba is added to the CSV info column with its label.
        viewModelScope.launch {
            repository.insertIncome(
                Income(
                    amount = amount,
                    date = date,
                    bank = bank,
                    cardNumber = cardNumber,
                    sheba = sheba,
                    fromPerson = fromPerson,
                    subject = subject
                )
            )
        }
    }

    fun deleteIncome(income: Income) {
        viewModelScope.launch {
            repository.deleteIncome(income)
        }
    }

    // Subject Actions
    fun addSubject(name: String) {
        // Blank names are ignored. The check runs on the raw text, but the stored name is trimmed,
        // so surrounding spaces never reach the database.
        if (name.isNotBlank()) {
            viewModelScope.launch {
                repository.insertSubject(Subject(name = name.trim()))
            }
        }
    }
}
