/*
 * Stand-in, not the product: Robolectric has no implementation of android.graphics.pdf.PdfDocument (its natives
 * are stubbed, so nativeCreateDocument() returns 0 and startPage throws "document is closed!"). This shadow,
 * registered in src/test/resources/robolectric.properties, lets PdfReportGenerator draw its pages, and writeTo
 * emits a minimal valid PDF with one empty page of the right size for each page finished. Nothing is rendered.
 */
package com.example

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream
import java.util.Locale

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject private lateinit var real: PdfDocument

    @Implementation protected fun nativeCreateDocument(): Long = 1L

    @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) {
        val objs = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "")
        val kids = real.pages.mapIndexed { i, p ->
            objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${p.pageWidth} ${p.pageHeight}] >>"; "${i + 3} 0 R"
        }
        objs[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(sb.toString().toByteArray(Charsets.US_ASCII))
    }

    companion object {
        // The page's PdfCanvas draws through this pointer, so it must name a canvas that Robolectric knows.
        private var pageCanvas: Canvas? = null

        @JvmStatic @Implementation
        protected fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            Canvas().also { pageCanvas = it }.nativeCanvasWrapper
    }
}
