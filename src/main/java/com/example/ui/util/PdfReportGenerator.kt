/*
 * Builds a one-month financial report as a multi-page PDF from income and expense lists, then
 * offers it through a share chooser. The main method keeps only records dated in the current
 * Persian year and month, totals them, and merges them into date-sorted PdfTransaction rows. It
 * then draws a title block with summary cards, a table header, striped rows and a footer per page,
 * starting a new page when the next row would pass the footer limit. All text goes through
 * drawTextRtl, which lays text out right-to-left with a StaticLayout. The helpers share and change
 * the same paints, so callers set size, bold flag and color before they draw.
 */
package com.example.ui.util

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.example.R
import com.example.data.model.Expense
import com.example.data.model.Income
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object PdfReportGenerator {

    /**
     * One table row shape for both sources: type holds the label the table shows and the one that
     * picks the row's color, and bank comes from Income.bank or Expense.bankCard.
     */
    data class PdfTransaction(
        val type: String, // "درآمد" or "هزینه"
        val subject: String,
        val amount: Long,
        val date: String,
        val bank: String
    )

    fun generateMonthlyPdfReport(
        context: Context,
        incomes: List<Income>,
        expenses: List<Expense>
    ) {
        val pdfDocument = PdfDocument()
        
        // Get Current Persian Year & Month
        val (year, month, _) = PersianCalendarHelper.getCurrentPersianDate()
        val monthName = PersianCalendarHelper.getMonthName(month)
        /**
         * Locale.US keeps the padded month in ASCII digits, so year 1405 and month 1 give the
         * prefix "1405/01".
         */
        val englishMonthStr = String.format(Locale.US, "%02d", month)
        val targetPersianMonthYear = "$year/$englishMonthStr" // e.g. "1405/01"
        /**
         * A Persian-digit copy of the prefix lets dates stored in either digit set pass the filter
         * below.
         */
        val targetPersianMonthYearFormatted = PersianCalendarHelper.toPersianDigits(targetPersianMonthYear)

        // Filter models matching current month
        val monthlyIncomes = incomes.filter {
            // A prefix test, so a date such as "1405/01/15" counts for "1405/01", while dates of
            // any other month are dropped.
            it.date.startsWith(targetPersianMonthYear) || it.date.startsWith(targetPersianMonthYearFormatted)
        }
        val monthlyExpenses = expenses.filter {
            it.date.startsWith(targetPersianMonthYear) || it.date.startsWith(targetPersianMonthYearFormatted)
        }

        // Calculate Financial Summary
        val totalIncome = monthlyIncomes.sumOf { it.amount }
        val totalExpense = monthlyExpenses.sumOf { it.amount }
        /**
         * Can be negative; drawPageHeaderAndSummary then switches the balance card to its red
         * colors.
         */
        val balance = totalIncome - totalExpense

        // Compile List and Sort ascending by date
        val allMonthlyTransactions = mutableListOf<PdfTransaction>()
        monthlyIncomes.forEach {
            allMonthlyTransactions.add(PdfTransaction("درآمد", it.subject, it.amount, it.date, it.bank))
        }
        monthlyExpenses.forEach {
            allMonthlyTransactions.add(PdfTransaction("هزینه", it.subject, it.amount, it.date, it.bankCard))
        }
        /**
         * Dates sort as plain strings, which follows day order for zero-padded dates in one digit
         * set. The sort is stable, so on equal dates incomes stay ahead of expenses.
         */
        allMonthlyTransactions.sortBy { it.date }

        // Prepare typeface and paints
        val typeface = try {
            // Falls back to the default typeface when the font resource is null or loading it
            // throws.
            ResourcesCompat.getFont(context, R.font.vazir) ?: Typeface.DEFAULT
        } catch (e: Exception) {
            Typeface.DEFAULT
        }

        val textPaint = TextPaint().apply {
            isAntiAlias = true
            this.typeface = typeface
        }

        val bgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        val borderPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
            isAntiAlias = true
        }

        // Dimensions (A4 standard: 595 x 842 units)
        val pageWidth = 595
        val pageHeight = 842
        val margin = 40f
        /**
         * With a 40-unit margin on a 595-wide page, rightX is 555 and tableWidth is 515.
         */
        val rightX = pageWidth - margin
        val tableWidth = rightX - margin

        /**
         * Counts pages from 1. It feeds each PageInfo and the footer label.
         */
        var pageNumber = 1
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas

        // --- Draw Header ---
        var y = drawPageHeaderAndSummary(
            canvas, context, typeface, monthName, year, totalIncome, totalExpense, balance, textPaint, bgPaint, borderPaint
        )

        // --- Table Layout Configuration (Right-to-Left) ---
        // Total width: 515 units (from 555 down to 40)
        // Columns (from Right to Left): #, تاریخ (Date), نوع (Type), موضوع (Subject), حساب/کارت (Bank/Card), مبلغ (Amount)
        val colWidths = listOf(30, 75, 55, 155, 90, 110)
        // Left edge X coordinate of each column
        val colXs = listOf(
            525f,         // #
            450f,         // تاریخ (Date)
            395f,         // نوع (Type)
            240f,         // موضوع (Subject)
            150f,         // حساب/کارت (Bank/Card)
            40f           // مبلغ (Amount)
        )
        /**
         * Header labels, colXs and colWidths pair up by index and must stay the same length,
         * because drawTableHeader indexes all three by header position. The columns tile the table
         * exactly: 525+30=555, 450+75=525, down to 40+110=150.
         */
        val tableHeaders = listOf("ردیف", "تاریخ", "نوع", "موضوع", "حساب/کارت", "مبلغ (ریال)")

        // Draw Table Header
        y = drawTableHeader(
            bgPaint, borderPaint, textPaint, tableHeaders, colXs, colWidths, canvas, y
        )

        /**
         * Matches the row height in drawTableHeader. The limit of 770 keeps rows above the footer
         * line at 795.
         */
        val rowHeight = 25f
        val footerLimitY = 770f

        // --- Render Transactions or Empty State ---
        if (allMonthlyTransactions.isEmpty()) {
            textPaint.textSize = 11f
            textPaint.isFakeBoldText = false
            // With no rows, a grey centred notice sits 20 units below the table header across the
            // full table width.
            drawTextRtl(canvas, "هیچ تراکنشی در این ماه ثبت نشده است.", margin, y + 20f, tableWidth.toInt(), textPaint, Layout.Alignment.ALIGN_CENTER, 0xFF7F8C8D.toInt())
        } else {
            allMonthlyTransactions.forEachIndexed { index, tx ->
                // Check if next page is needed
                if (y + rowHeight > footerLimitY) {
                    // The footer must be drawn before finishPage, because the page's canvas can't
                    // be drawn on once the page is finished.
                    drawFooter(canvas, pageNumber, typeface)
                    pdfDocument.finishPage(page)
                    
                    pageNumber++
                    val nextPageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                    page = pdfDocument.startPage(nextPageInfo)
                    canvas = page.canvas
                    // Later pages skip the title and summary block and repeat only the table
                    // header, from y=50.
                    y = 50f
                    
                    // Draw table header again on the new page
                    y = drawTableHeader(bgPaint, borderPaint, textPaint, tableHeaders, colXs, colWidths, canvas, y)
                }

                // Background of row (striped zebra effect)
                val rowColor = if (index % 2 == 0) 0xFFFFFFFF.toInt() else 0xFFF8F9F9.toInt()
                bgPaint.color = rowColor
                canvas.drawRect(margin, y, rightX, y + rowHeight, bgPaint)
                
                // Draw row bottom border separator
                borderPaint.color = 0xFFE5E7E9.toInt()
                borderPaint.strokeWidth = 0.5f
                canvas.drawLine(margin, y + rowHeight, rightX, y + rowHeight, borderPaint)

                // Font settings for row cells
                textPaint.textSize = 9f
                textPaint.isFakeBoldText = false
                val fontColor = 0xFF2C3E50.toInt()
                val incomeColor = 0xFF27AE60.toInt() // Green
                val expenseColor = 0xFFC0392B.toInt() // Red

                // Offsets the text 6 units down inside the 25-unit row.
                val cellY = y + 6f
                
                // 1. Index Number (#) - Center aligned
                val rowNumStr = PersianCalendarHelper.toPersianDigits(index + 1)
                drawTextRtl(canvas, rowNumStr, colXs[0], cellY, colWidths[0], textPaint, Layout.Alignment.ALIGN_CENTER, fontColor)

                // 2. Date - Center aligned
                drawTextRtl(canvas, tx.date, colXs[1], cellY, colWidths[1], textPaint, Layout.Alignment.ALIGN_CENTER, fontColor)

                // 3. Type (Income / Expense) - Center aligned
                val typeColor = if (tx.type == "درآمد") incomeColor else expenseColor
                drawTextRtl(canvas, tx.type, colXs[2], cellY, colWidths[2], textPaint, Layout.Alignment.ALIGN_CENTER, typeColor)

                // 4. Subject - Align Normal (Arabic scripts right aligned automatically)
                drawTextRtl(canvas, tx.subject, colXs[3], cellY, colWidths[3], textPaint, Layout.Alignment.ALIGN_NORMAL, fontColor)

                // 5. Bank/Card - Center aligned
                val bankStr = if (tx.bank.isNotBlank()) tx.bank else "-"
                drawTextRtl(canvas, bankStr, colXs[4], cellY, colWidths[4], textPaint, Layout.Alignment.ALIGN_CENTER, fontColor)

                // 6. Amount - Center aligned
                val amountStr = PersianCalendarHelper.toPersianDigits(tx.amount)
                drawTextRtl(canvas, amountStr, colXs[5], cellY, colWidths[5], textPaint, Layout.Alignment.ALIGN_CENTER, typeColor)

                y += rowHeight
            }
        }

        // Draw Footer on final page
        drawFooter(canvas, pageNumber, typeface)
        pdfDocument.finishPage(page)

        // --- File Storage & Share Intent ---
        try {
            // The name depends only on month and year, so a later report for the same month
            // overwrites the cached file.
            val fileName = "HesabYar_Report_${monthName}_$year.pdf"
            val cacheDir = context.cacheDir
            val file = File(cacheDir, fileName)
            
            val fos = FileOutputStream(file)
            pdfDocument.writeTo(fos)
            pdfDocument.close()
            fos.close()

            // Share Intent
            val fileUri = FileProvider.getUriForFile(
                context,
                "com.example.fileprovider",
                file
            )
            
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // Lets the receiving app read the content URI without its own storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "دریافت یا ارسال گزارش مالی ماهانه PDF")
            // Needed to start the chooser from a context that isn't an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws a 25-unit dark band across x 40 to 555 with a border, then bold white centred labels,
     * and returns the y just below it. It leaves textPaint bold at size 10 in white, so the row
     * code resets these values.
     */
    private fun drawTableHeader(
        bgPaint: Paint,
        borderPaint: Paint,
        textPaint: TextPaint,
        headers: List<String>,
        colXs: List<Float>,
        colWidths: List<Int>,
        canvas: Canvas,
        yPos: Float
    ): Float {
        val rowHeight = 25f
        val leftX = 40f
        val rightX = 555f
        
        // Background Header Color
        bgPaint.color = 0xFF1A5276.toInt()
        canvas.drawRect(leftX, yPos, rightX, yPos + rowHeight, bgPaint)
        
        borderPaint.color = 0xFF0E3A54.toInt()
        borderPaint.strokeWidth = 1f
        canvas.drawRect(leftX, yPos, rightX, yPos + rowHeight, borderPaint)
        
        textPaint.textSize = 10f
        textPaint.isFakeBoldText = true
        
        headers.forEachIndexed { i, text ->
            drawTextRtl(canvas, text, colXs[i], yPos + 6f, colWidths[i], textPaint, Layout.Alignment.ALIGN_CENTER, 0xFFFFFFFF.toInt())
        }
        
        return yPos + rowHeight
    }

    /**
     * Lays out the first page's top block and returns where the table header starts. Trace: title
     * at 40, period at 70, export date at 92, divider at 115, cards from 130 to 185, subtitle at
     * 205, returned y 225.
     */
    private fun drawPageHeaderAndSummary(
        canvas: Canvas,
        context: Context,
        typeface: Typeface,
        monthName: String,
        year: Int,
        totalIncome: Long,
        totalExpense: Long,
        balance: Long,
        textPaint: TextPaint,
        bgPaint: Paint,
        borderPaint: Paint
    ): Float {
        val leftX = 40f
        val rightX = 555f
        // The returned y depends on this start and the fixed steps below, so changing any step
        // moves the whole table down.
        var currentY = 40f

        // Title
        textPaint.textSize = 18f
        textPaint.isFakeBoldText = true
        drawTextRtl(canvas, "جیب من - گزارش مدیریت مالی ماهانه", leftX, currentY, (rightX - leftX).toInt(), textPaint, Layout.Alignment.ALIGN_NORMAL, 0xFF1A5276.toInt())

        currentY += 30f
        
        textPaint.textSize = 12f
        textPaint.isFakeBoldText = false
        // The period line shows the year in Persian digits and the month as the name from
        // PersianCalendarHelper.
        val periodStr = "دوره مالی: گزارش عملکرد مهر و موم شده ماه $monthName سال ${PersianCalendarHelper.toPersianDigits(year)}"
        drawTextRtl(canvas, periodStr, leftX, currentY, (rightX - leftX).toInt(), textPaint, Layout.Alignment.ALIGN_NORMAL, 0xFF34495E.toInt())

        currentY += 22f
        textPaint.textSize = 9f
        textPaint.isFakeBoldText = false
        val currentDateStr = PersianCalendarHelper.getCurrentPersianDateString()
        drawTextRtl(canvas, "تاریخ خروجی گزارش: $currentDateStr", leftX, currentY, (rightX - leftX).toInt(), textPaint, Layout.Alignment.ALIGN_NORMAL, 0xFF7F8C8D.toInt())

        // Horizontal Divider line
        currentY += 23f
        borderPaint.color = 0xFFBDC3C7.toInt()
        borderPaint.strokeWidth = 1.2f
        canvas.drawLine(leftX, currentY, rightX, currentY, borderPaint)

        currentY += 15f
        
        // --- Draw Financial Summary Cards ---
        val cardHeight = 55f

        // Card 1: Balance (Left-most)
        val balanceBg = if (balance >= 0) 0xFFE1F5FE.toInt() else 0xFFFADBD8.toInt()
        val balanceBorder = if (balance >= 0) 0xFF2980B9.toInt() else 0xFFC0392B.toInt()
        drawSummaryCard(
            canvas, leftX, currentY, 200f, currentY + cardHeight,
            balanceBg, balanceBorder, "تراز مالی ماهانه",
            PersianCalendarHelper.toPersianDigits(balance) + " ریال",
            textPaint, bgPaint, borderPaint
        )

        // Card 2: Expenses (Middle)
        drawSummaryCard(
            canvas, 215f, currentY, 375f, currentY + cardHeight,
            0xFFFCE4EC.toInt(), 0xFFC0392B.toInt(), "مجموع هزینه\u200cها",
            PersianCalendarHelper.toPersianDigits(totalExpense) + " ریال",
            textPaint, bgPaint, borderPaint
        )

        // Card 3: Incomes (Right-most)
        drawSummaryCard(
            canvas, 390f, currentY, rightX, currentY + cardHeight,
            0xFFE8F5E9.toInt(), 0xFF27AE60.toInt(), "مجموع درآمدها",
            PersianCalendarHelper.toPersianDigits(totalIncome) + " ریال",
            textPaint, bgPaint, borderPaint
        )

        currentY += cardHeight + 20f
        
        // "ریز تراکنش‌ها" Title
        textPaint.textSize = 11f
        textPaint.isFakeBoldText = true
        drawTextRtl(canvas, "ریز تراکنش\u200cهای مالی ثبت شده در این ماه:", leftX, currentY, (rightX - leftX).toInt(), textPaint, Layout.Alignment.ALIGN_NORMAL, 0xFF2C3E50.toInt())
        currentY += 10f

        // Adds 10 units on top of the 10 above, leaving 20 units between the subtitle's top and
        // the table header.
        return currentY + 10f
    }

    /**
     * Fills and outlines a rounded rectangle. It then centres a bold title in the border color at
     * top+10 and the value in dark text at top+30. The text keeps a 4-unit inset on each side,
     * hence the width minus 8.
     */
    private fun drawSummaryCard(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        bgColor: Int,
        borderColor: Int,
        title: String,
        value: String,
        textPaint: TextPaint,
        bgPaint: Paint,
        borderPaint: Paint
    ) {
        // Draw rectangle with rounded border
        bgPaint.color = bgColor
        canvas.drawRoundRect(RectF(left, top, right, bottom), 6f, 6f, bgPaint)
        
        borderPaint.color = borderColor
        borderPaint.strokeWidth = 1f
        canvas.drawRoundRect(RectF(left, top, right, bottom), 6f, 6f, borderPaint)

        val cardWidth = (right - left - 8f).toInt()

        // Draw Card Title (Bold)
        textPaint.color = borderColor
        textPaint.textSize = 9f
        textPaint.isFakeBoldText = true
        drawTextRtl(canvas, title, left + 4f, top + 10f, cardWidth, textPaint, Layout.Alignment.ALIGN_CENTER)

        // Draw Card Value
        textPaint.color = 0xFF2C3E50.toInt()
        textPaint.textSize = 10f
        textPaint.isFakeBoldText = true
        drawTextRtl(canvas, value, left + 4f, top + 30f, cardWidth, textPaint, Layout.Alignment.ALIGN_CENTER)
    }

    /**
     * Uses its own paints so the shared paints keep their state. Draws a rule at y=795, then the
     * page number in a 100-unit box at the left margin and the app credit in a 100-unit box ending
     * at 555.
     */
    private fun drawFooter(canvas: Canvas, pageNum: Int, typeface: Typeface) {
        val textPaint = TextPaint().apply {
            color = 0xFF7F8C8D.toInt()
            textSize = 8f
            this.typeface = typeface
            isAntiAlias = true
        }
        
        val linePaint = Paint().apply {
            color = 0xFFBDC3C7.toInt()
            strokeWidth = 0.5f
        }
        
        val pageWidth = 595f
        val margin = 40f
        val rightX = pageWidth - margin
        val footerY = 795f
        
        canvas.drawLine(margin, footerY, rightX, footerY, linePaint)
        
        // Page Number
        val pageStr = "صفحه ${PersianCalendarHelper.toPersianDigits(pageNum)}"
        drawTextRtl(canvas, pageStr, margin, footerY + 7f, 100, textPaint, Layout.Alignment.ALIGN_NORMAL)
        
        // App credit
        val devStr = "گزارش مالی خروجی برنامه جیب من"
        // Under RTL direction ALIGN_OPPOSITE pushes the credit to its box's left edge, while
        // ALIGN_NORMAL above pushes the page number to its box's right edge.
        drawTextRtl(canvas, devStr, rightX - 100, footerY + 7f, 100, textPaint, Layout.Alignment.ALIGN_OPPOSITE)
    }

    /**
     * Draws wrapped text whose top-left corner is at (x, y), so y is the top of the layout, not a
     * baseline. A null textColor keeps whatever color the paint already has.
     */
    private fun drawTextRtl(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        width: Int,
        paint: TextPaint,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        textColor: Int? = null
    ) {
        if (textColor != null) {
            paint.color = textColor
        }
        
        // The save and restore pair undoes the translate, so later calls still draw in page
        // coordinates.
        canvas.save()
        canvas.translate(x, y)
        
        // Forcing RTL direction makes ALIGN_NORMAL mean right-aligned even for text made only of
        // digits. With includePad off, the text starts right at y.
        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(alignment)
            .setTextDirection(TextDirectionHeuristics.RTL)
            .setLineSpacing(0f, 1.0f)
            .setIncludePad(false)
            .build()
            
        staticLayout.draw(canvas)
        canvas.restore()
    }
}
