/*
 * Runs the app end to end under Robolectric. Each test launches MainActivity, drives the
 * FinanceViewModel that the activity created, and waits until its StateFlows reach the expected
 * values. Setup wipes the process-wide database and clears the ViewModel factory and FileProvider
 * caches, then waits for the default subjects and accounts, so every test starts as a fresh
 * install. Helpers pump the paused main looper until a condition holds, read on-screen text from
 * Compose semantics, and check share intents. Every activity a test launched is torn down after
 * it.
 */
package com.example

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.Expense
import com.example.data.model.Income
import com.example.ui.util.PdfReportGenerator
import com.example.ui.util.PersianCalendarHelper
import com.example.ui.viewmodel.FinanceViewModel
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Every job runs through the FinanceViewModel that a launched MainActivity creates. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Every activity launched during a test, relaunches included, so stop() can tear all of them
     * down.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    private lateinit var activity: MainActivity
    /**
     * Always the first launch's ViewModel, because activity is assigned only in start(); tests
     * that relaunch read the new one from launch().viewModel.
     */
    private val vm get() = activity.viewModel

    @Before
    fun start() {
        // Each test starts as a fresh install. Robolectric gives it a new Application, but these live once per
        // process: the database, the ViewModel factory that holds the first Application, and FileProvider's
        // roots, which name the first test's cache dir.
        runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables() }
        forget(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
        forget(FileProvider::class.java, "sCache")
        activity = launch()
        // The first launch's defaults land before the test goes on, and none arrive after it.
        await(vm.subjects) { it.size == 11 }
        await(vm.bankAccounts) { it.size == 4 }
    }

    /**
     * Pausing, stopping and destroying each activity clears its ViewModel, which cancels that
     * ViewModel's scope and the collectors that await started in it.
     */
    @After
    fun stop() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Resets a static field by reflection: a cached map is emptied in place, and any other value
     * is set to null. get(null) and set(null, ...) work only because these fields are static.
     */
    private fun forget(owner: Class<*>, field: String) = owner.getDeclaredField(field).run {
        isAccessible = true
        when (val cached = get(null)) {
            is MutableMap<*, *> -> cached.clear()
            else -> set(null, null)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its Compose content
     * exists before get() returns it.
     */
    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()

    /**
     * Polls cond until it holds. Each round advances the main looper by 20 ms and then sleeps 5
     * ms, so Room's background threads can progress. It fails after 10 s of wall time and reports
     * the last value seen.
     */
    private fun idleUntil(seen: () -> String = { "" }, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out; last seen ${seen()}" }
            // Robolectric's main looper is paused, so main-thread work, including emissions
            // collected in viewModelScope, runs only when it is advanced here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Collects the flow as the screens would, and waits until its value meets cond. */
    private fun <T> await(flow: StateFlow<T>, model: FinanceViewModel = vm, cond: (T) -> Boolean): T {
        // Keeps a subscriber on the flow, as a screen would, for as long as the ViewModel's scope
        // lives. A flow that updates only while collected therefore keeps updating.
        model.viewModelScope.launch { flow.collect {} }
        idleUntil({ "${flow.value}" }) { cond(flow.value) }
        return flow.value
    }

    /**
     * Walks the view tree. A Compose root gives the Text of every node in its unmerged semantics
     * tree, depth first; views of any other kind give nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is RootForTest -> collect(v.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node's own Text entries come first, then its children's in order; a node with no Text adds
     * nothing.
     */
    private fun collect(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { collect(it) }

    /**
     * The Persian date offsetDays from today, in ASCII digits because Locale.US is used. For
     * example, a Gregorian date of 2026-12-16 with offset -1 gives 1405/09/24.
     */
    private fun today(offsetDays: Int = 0): String {
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offsetDays) }
        val (y, m, d) = PersianCalendarHelper.getPersianDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
        return String.format(Locale.US, "%04d/%02d/%02d", y, m, d)
    }

    /** Runs block with Persian as the device's locale, whose number format writes Persian digits. */
    private fun inPersianLocale(block: () -> Unit) {
        val before = Locale.getDefault()
        Locale.setDefault(Locale("fa"))
        // The locale is restored in finally, so a failing assertion cannot leak Persian to later
        // tests.
        try { block() } finally { Locale.setDefault(before) }
    }

    /**
     * Asserts that the started intent is a chooser wrapping a SEND of the given MIME type. The
     * SEND must grant read access to a content URI under the app's FileProvider authority, and
     * that URI is returned.
     */
    private fun sharedFile(started: Intent?, mime: String): Uri {
        // started!! ends the test with an exception if nothing was started.
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        val send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(mime, send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.fileprovider", uri.authority)
        return uri
    }

    @Test
    fun startShowsTitleAndInsertsDefaultsOnce() {
        // The only text on screen should be the translated title.
        val shown = texts(activity.window.decorView)
        println("MainActivity shows: $shown")
        assertEquals(listOf("جیب من"), shown)
        // All 11 default subjects are flagged isDefault. There are 4 default accounts, and only
        // the last is a cash wallet.
        assertEquals(11, vm.subjects.value.count { it.isDefault })
        assertEquals(listOf(false, false, false, true), vm.bankAccounts.value.map { it.isCashWallet })

        // A second launch finds the flag and adds nothing; the new subject shows up after any defaults would.
        val again = launch().viewModel
        again.addSubject("marker")
        val subjects = await(again.subjects, again) { list -> list.any { it.name == "marker" } }
        // 12 is the 11 defaults plus marker; a second set of defaults would give 23.
        assertEquals(12, subjects.size)
        // Accounts also stay at the 4 defaults after the relaunch.
        assertEquals(4, await(again.bankAccounts, again) { it.isNotEmpty() }.size)
    }

    @Test
    fun expensesAreListedTotalledAndDeleted() {
        // Two expenses whose total is 100 + 250 = 350.
        vm.addExpense(100, "خرید", "1405/09/25", "سه‌شنبه", "ملی")
        vm.addExpense(250, "قبوض", "1405/09/25", "سه‌شنبه", "ملت")
        await(vm.totalExpenses) { it == 350L }
        val rows = await(vm.expenses) { it.size == 2 }
        // The query has no ORDER BY, so amounts are compared as a set.
        assertEquals(setOf(100L, 250L), rows.map { it.amount }.toSet())

        // Deletes the row as read back, so its generated id is set; 350 - 100 leaves 250.
        vm.deleteExpense(rows.first { it.amount == 100L })
        await(vm.expenses) { it.size == 1 }
        await(vm.totalExpenses) { it == 250L }
        vm.deleteExpense(vm.expenses.value.single())
        // SUM over the empty table is null in SQL and 0 here.
        await(vm.expenses) { it.isEmpty() }
        await(vm.totalExpenses) { it == 0L }
    }

    @Test
    fun incomesAreListedAndBalanceIsIncomesLessExpenses() {
        // The balance is 1000 of income less 300 of expense, which is 700.
        vm.addIncome(1000, "1405/09/25", "ملی", "6037", "", "علی", "حقوق و دستمزد")
        vm.addExpense(300, "خرید", "1405/09/25", "سه‌شنبه", "ملی")
        await(vm.balance) { it == 700L }
        assertEquals(1000L, await(vm.totalIncomes) { it == 1000L })
        // Removing the only income leaves 0 - 300 = -300, so the balance may go negative.
        vm.deleteIncome(await(vm.incomes) { it.size == 1 }.single())
        await(vm.incomes) { it.isEmpty() }
        await(vm.balance) { it == -300L }
    }

    @Test
    fun subjectNamesAreTrimmedAndBlankOnesDropped() {
        // A whitespace-only name is expected to add nothing, and the padded name to be stored
        // trimmed and not as a default.
        vm.addSubject("   ")
        vm.addSubject("  سفر  ")
        val subjects = await(vm.subjects) { list -> list.size >= 12 && list.any { it.name == "سفر" } }
        // The size is checked exactly afterwards, so a stored blank name would show up as 13.
        assertEquals(12, subjects.size)
        assertFalse(subjects.single { it.name == "سفر" }.isDefault)
    }

    @Test
    fun accountBalancesCountOnlyTransactionsNamingThem() {
        // Adds an account that is not a cash wallet, with an initial balance of 1000.
        vm.addBankAccount("تجارت", 1000, "#123456", false)
        val account = await(vm.bankAccounts) { list -> list.any { it.name == "تجارت" } }.single { it.name == "تجارت" }
        assertFalse(account.isCashWallet)
        // Expected for تجارت: 1000 + 500 - 200 = 1300. The 70 recorded against "تجارت نو" must not
        // count toward it, even though the two share that word. The 50 leaves ملت at its default
        // less 50, which is 1,999,950.
        vm.addIncome(500, "1405/09/25", "کارت بانک تجارت", "", "", "", "حقوق")
        vm.addExpense(200, "خرید", "1405/09/25", "شنبه", "بانک تجارت")
        vm.addExpense(50, "خرید", "1405/09/25", "شنبه", "ملت")
        vm.addExpense(70, "خرید", "1405/09/25", "شنبه", "تجارت نو")
        // 5 accounts are the 4 defaults plus تجارت; maps each account name to its computed
        // balance.
        fun balances() = await(vm.bankAccountsWithBalances) { it.size == 5 }.associate { it.first.name to it.second }
        // Both balances are polled together, since the transactions land in the database
        // asynchronously.
        idleUntil { balances()["تجارت"] == 1300L && balances()["ملت"] == 1_999_950L }
        // صادرات has no transactions, so it keeps its stored 500,000.
        assertEquals(500_000L, balances()["صادرات"])

        // Raising the initial balance keeps the same transactions on top: 2000 + 500 - 200 = 2300.
        vm.updateBankAccount(account.copy(balance = 2000))
        idleUntil { balances()["تجارت"] == 2300L }
        // Deletes with the object read before the update; Room's @Delete matches on the primary
        // key only.
        vm.deleteBankAccount(account)
        await(vm.bankAccounts) { list -> list.size == 4 && list.none { it.name == "تجارت" } }
    }

    @Test
    fun chartsSumExpensesByPersianDayAndMonth() {
        // py and pm are the current Persian year and month.
        val (py, pm, _) = PersianCalendarHelper.getCurrentPersianDate()
        val yesterday = today(-1)
        // Today's expense is dated in ASCII digits and yesterday's in Persian digits. The 999
        // falls in this month of last year and must appear in neither chart.
        vm.addExpense(100, "خرید", today(), "", "")
        vm.addExpense(40, "خرید", PersianCalendarHelper.toPersianDigits(yesterday), "", "")
        vm.addExpense(999, "خرید", String.format("%04d/%02d/01", py - 1, pm), "", "")

        // 7 days, oldest first, with today last: 100 today, 40 yesterday, nothing in the five days
        // before.
        val daily = await(vm.dailyExpensesChartData) { it.size == 7 && it[6].second == 100.0 }
        assertEquals(40.0, daily[5].second, 0.0)
        assertEquals(0.0, daily.take(5).sumOf { it.second }, 0.0)
        // Each day is labelled with its Persian weekday name.
        assertEquals(PersianCalendarHelper.getPersianDayOfWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), daily[6].first)

        // 12 entries, one per month of the current Persian year, so this month sits at index pm -
        // 1.
        val monthly = await(vm.monthlyExpensesChartData) { it.size == 12 && it[pm - 1].second >= 100.0 }
        // Yesterday counts only if it falls in this month. On Farvardin 1, for example, yesterday
        // is last Esfand, so the month holds 100 instead of 140. The year-old 999 is excluded
        // either way.
        val sameMonth = yesterday.startsWith(String.format("%04d/%02d", py, pm))
        assertEquals(if (sameMonth) 140.0 else 100.0, monthly[pm - 1].second, 0.0)
        // Labels are shortened month names; both expected values are the names' first five
        // letters.
        assertEquals("اردیب", monthly[1].first)
        assertEquals("فرورد", monthly[0].first)

        // Under a Persian locale, days and months dated in ASCII digits still count.
        inPersianLocale {
            // One more today should make the day 101 and raise the month by exactly 1 over the
            // earlier snapshot.
            vm.addExpense(1, "خرید", today(), "", "")
            assertEquals(101.0, await(vm.dailyExpensesChartData) { it[6].second != 100.0 }[6].second, 0.0)
            val before = monthly[pm - 1].second
            assertEquals(before + 1, await(vm.monthlyExpensesChartData) { it[pm - 1].second != before }[pm - 1].second, 0.0)
        }
    }

    @Test
    fun settingsPersistAndFontAndLanguageStayFixed() {
        // Changes every setting, then relaunches. The new activity has its own ViewModel, which
        // must read the values back from storage.
        vm.toggleTheme()
        vm.setThemeColor("green")
        vm.setFontSize("large")
        vm.setCurrencyUnit("toman")
        vm.setFontFamily("sahel")
        vm.setLanguage("en")
        val next = launch().viewModel
        assertTrue(next.isDarkTheme.value)
        assertEquals("green", next.themeColor.value)
        assertEquals("large", next.fontSize.value)
        assertEquals("toman", next.currencyUnit.value)
        // Font family and language are fixed: the sahel and en requests are expected to come back
        // as vazir and fa.
        assertEquals("vazir", next.fontFamily.value)
        assertEquals("fa", next.language.value)
    }

    @Test
    fun turningTheLockOffClearsPasscodeAndBiometrics() {
        // Lock, passcode and biometrics are all expected to survive a relaunch.
        vm.setAppLockEnabled(true)
        vm.setAppPasscode("1234")
        vm.setBiometricEnabled(true)
        var next = launch().viewModel
        assertTrue(next.isAppLockEnabled.value)
        assertEquals("1234", next.appPasscode.value)
        assertTrue(next.isBiometricEnabled.value)

        // Turning the lock off is expected to also empty the passcode and turn biometrics off, as
        // seen after another relaunch.
        next.setAppLockEnabled(false)
        next = launch().viewModel
        assertFalse(next.isAppLockEnabled.value)
        assertEquals("", next.appPasscode.value)
        assertFalse(next.isBiometricEnabled.value)
    }

    @Test
    fun csvExportListsIncomesThenExpensesAndShares() {
        // The expense is added before the income, yet the file must list the income first.
        vm.addExpense(300, "خرید", "1405/09/25", "سه‌شنبه", "ملی")
        vm.addIncome(1000, "1405/09/20", "ملت", "6104", "IR12", "علی", "حقوق")
        await(vm.expenses) { it.size == 1 }
        await(vm.incomes) { it.size == 1 }
        vm.exportToExcel(activity)
        // The file is written to the activity's cache directory under a fixed name.
        val file = File(activity.cacheDir, "HesabYar_Backup.csv")
        idleUntil { file.exists() }
        val uri = sharedFile(shadowOf(activity).nextStartedActivity, "text/csv")
        assertTrue(uri.path!!.endsWith("HesabYar_Backup.csv"))
        // The file is UTF-8, with a byte-order mark before the header. The income row puts "-" for
        // the weekday and writes "person - شبا: sheba"; its card number 6104 appears nowhere. The
        // expense row puts "-" in the last column.
        assertEquals(
            listOf(
                "\uFEFFنوع تراکنش,موضوع,مبلغ,تاریخ,روز هفته,بانک/کارت,بابت/شخص/شبا",
                "درآمد,حقوق,1000,1405/09/20,-,ملت,علی - شبا: IR12",
                "هزینه,خرید,300,1405/09/25,سه‌شنبه,ملی,-"
            ),
            file.readLines(Charsets.UTF_8)
        )
    }

    @Test
    fun pdfReportIsWrittenForTheCurrentMonthAndShared() {
        // Dated today in ASCII digits, so the expense belongs to the current month.
        vm.addExpense(300, "خرید", today(), "", "ملی")
        await(vm.expenses) { it.size == 1 }
        vm.exportToPdf(activity)
        val (year, month, _) = PersianCalendarHelper.getCurrentPersianDate()
        // The file name is built from the Persian month name and year.
        val file = File(activity.cacheDir, "HesabYar_Report_${PersianCalendarHelper.getMonthName(month)}_$year.pdf")
        idleUntil { file.exists() }
        // Only the PDF signature at the start of the file is checked.
        assertTrue(file.readText(Charsets.US_ASCII).startsWith("%PDF"))
        sharedFile(shadowOf(activity).nextStartedActivity, "application/pdf")
    }

    @Test
    fun pdfReportKeepsTheMonthsRowsAndBreaksPages() {
        val (year, month, _) = PersianCalendarHelper.getCurrentPersianDate()
        val file = File(activity.cacheDir, "HesabYar_Report_${PersianCalendarHelper.getMonthName(month)}_$year.pdf")
        // Five rows from this month a year ago go into every call. They are expected to be left
        // out, or the page counts would shift.
        val otherMonth = List(5) { Expense(amount = 1, subject = "", date = String.format("%04d/%02d/01", year - 1, month), dayOfWeek = "", bankCard = "") }
        fun pages(rows: Int): Int {
            // Half the rows are incomes dated in ASCII digits, half expenses dated in Persian digits.
            val date = String.format(Locale.US, "%04d/%02d/01", year, month)
            val incomes = List(rows / 2) { Income(amount = 1, date = date, bank = "", cardNumber = "", sheba = "", fromPerson = "", subject = "") }
            val expenses = List(rows - rows / 2) { Expense(amount = 1, subject = "", date = PersianCalendarHelper.toPersianDigits(date), dayOfWeek = "", bankCard = "") }
            // Each call writes to the same file, replacing the previous report.
            PdfReportGenerator.generateMonthlyPdfReport(activity, incomes, expenses + otherMonth)
            // The page count is read from the /Count entry of the written PDF's page tree.
            return Regex("/Count (\\d+)").find(file.readText(Charsets.US_ASCII))!!.groupValues[1].toInt()
        }
        // 20 rows fit under the first page's header and summary, 27 on each page after it.
        assertEquals(1, pages(20))
        // 20 + 27 = 47 rows fill two pages exactly; one more row, 48, needs a third.
        assertEquals(2, pages(47))
        assertEquals(3, pages(48))
        // Under a Persian locale the ASCII-dated half still belongs to the month.
        inPersianLocale { assertEquals(3, pages(48)) }
    }
}
