/*
 * Supplies the text the interface shows by looking up keys in one hard-coded table of Persian
 * strings, and separately exposes a list of selectable languages. Callers pass a key to get, which
 * builds the table, looks the key up and returns the matching text, or the key itself when no
 * entry exists. Being an object with no mutable state, it holds a single shared instance and needs
 * no setup or call order. Adding a new visible string means adding a key-to-text pair inside get.
 */
package com.example.ui.util

object Translations {
    /**
     * Each pair holds a language code first and its display name second; the shown list holds
     * exactly one pair, with the code "fa".
     */
    private val languages = listOf(
        "fa" to "فارسی"
    )

    /**
     * Returns the stored list itself, typed as Kotlin's read-only List, so callers can iterate the
     * pairs but cannot add or remove entries through this reference.
     */
    fun getLanguages() = languages

    /**
     * Resolves a key to its display text. Lookup is an exact, case-sensitive match on the key
     * string, so "App_Title" would not find the "app_title" entry.
     */
    fun get(key: String, lang: String = "fa"): String {
        // The map is rebuilt from all its pairs on every call, so each lookup pays for creating
        // it; moving it to a property would build it once. If the same key were ever listed twice,
        // mapOf keeps the later value.
        val dict = mapOf(
            "app_title" to "جیب من",
            "settings" to "تنظیمات",
            "settings_title" to "تنظیمات برنامه",
            "theme_color" to "رنگ پوسته (تم)",
            "font" to "فونت برنامه",
            "font_size" to "اندازه قلم",
            "outputs" to "خروجی‌ها و پشتیبان‌گیری",
            "pdf_report" to "دریافت گزارش مالی ماهانه (PDF)",
            "excel_export" to "خروجی کل داده‌ها بصورت فایل اکسل",
            "developer" to "توسعه‌دهنده: آرش نمونه",
            "close" to "بستن",
            "vazir" to "وزیرمتن",
            "sahel" to "ساحل",
            "gandom" to "گندم",
            "small" to "کوچک",
            "medium" to "متوسط",
            "large" to "بزرگ",
            "theme_dark" to "تغییر پوسته",
            "remaining_balance" to "موجودی فعلی (کل درآمد منهای کل هزینه)",
            "total_expenses_title" to "مقدار کل خرج و هزینه",
            "total_incomes" to "کل درآمدها",
            "total_expenses" to "کل هزینه‌ها",
            "add_expense" to "ثبت هزینه",
            "add_income" to "ثبت درآمد",
            "chart_title" to "نمودار خطی هزینه‌ها",
            "daily" to "روزانه",
            "monthly" to "ماهانه",
            "bank_cards" to "کارت‌های بانکی",
            "add_card" to "افزودن کارت",
            "card_number" to "شماره کارت",
            "sheba" to "شماره شبا",
            "bank_owner" to "نام بانک / صاحب کارت",
            "recent_transactions" to "تراکنش‌های اخیر",
            "expenses" to "هزینه‌ها",
            "incomes" to "درآمدها",
            "subject" to "موضوع",
            "amount" to "مبلغ",
            "date" to "تاریخ",
            "bank" to "کارت بانک",
            "payer" to "بابت/شخص/شبا",
            "description" to "توضیحات",
            "save" to "ذخیره",
            "cancel" to "انصراف",
            "delete" to "حذف",
            "no_data" to "هیچ تراکنشی یافت نشد",
            "rial" to "ریال",
            "toman" to "تومان",
            "add_dialog_subject" to "موضوع",
            "add_dialog_amount" to "مبلغ",
            "add_dialog_bank" to "انتخاب کارت بانک",
            "add_dialog_date" to "تاریخ",
            "add_dialog_from" to "دریافت از شخص",
            "add_dialog_desc" to "توضیحات بیشتر (اختیاری)",
            "currency_pref" to "واحد پول",
            "language_pref" to "زبان برنامه",
            "active_filters" to "فیلترهای فعال",
            "theme_toggle" to "تغییر پوسته",
            "all_expenses_text" to "هزینه‌های اخیر",
            "all_incomes_text" to "درآمدهای اخیر",
            "recent_expenses" to "هزینه‌های اخیر",
            "recent_incomes" to "درآمدهای اخیر",
            "new_subject" to "موضوع جدید",
            "enter_amount" to "میزان هزینه",
            "select_card" to "کارت بانکی",
            "day" to "روز",
            "no_expense_registered" to "هیچ هزینه‌ای ثبت نشده است",
            "no_income_registered" to "هیچ درآمدی ثبت نشده است",
            "add_new_expense" to "ثبت هزینه جدید",
            "add_new_income" to "ثبت درآمد جدید",
            "farsi" to "فارسی",
            "kurdish" to "کردی",
            "bank_resalat" to "رسالت",
            "bank_mehr" to "مهر ایران",
            "bank_eghtesad" to "اقتصاد نوین",
            "bank_sanat" to "صنعت و معدن",
            "bank_maskan" to "مسکن",
            "bank_sina" to "سینا",
            "bank_shahr" to "شهر",
            "bank_dey" to "دی",
            "bank_gardeshgari" to "گردشگری",
            "bank_karafarin" to "کارآفرین",
            "manage_accounts" to "مدیریت حساب‌ها و کیف پول‌ها",
            "add_account" to "افزودن حساب / کارت",
            "account_name" to "نام حساب یا کارت",
            "initial_balance" to "موجودی اولیه",
            "wallet" to "کیف پول / نقدی",
            "bank_account" to "حساب یا کارت بانکی",
            "account_type" to "نوع حساب",
            "color" to "رنگ",
            "lock_settings" to "تنظیمات قفل و امنیت",
            "enable_app_lock" to "فعال‌سازی قفل برنامه",
            "set_passcode" to "تعیین رمز عبور ۴ رقمی",
            "passcode" to "رمز عبور",
            "biometric_auth" to "ورود با اثر انگشت / تشخیص چهره",
            "enter_passcode" to "لطفاً رمز عبور ۴ رقمی خود را وارد کنید",
            "incorrect_passcode" to "رمز عبور نادرست است",
            "biometric_prompt_title" to "تایید هویت حساب‌یار",
            "biometric_prompt_subtitle" to "برای ورود به برنامه از اثر انگشت یا قفل سیستم استفاده کنید",
            "set_your_passcode" to "تعیین رمز عبور جدید",
            "confirm_your_passcode" to "تکرار رمز عبور جدید",
            "passcodes_do_not_match" to "رمزهای عبور همخوانی ندارند",
            "passcode_saved" to "رمز عبور با موفقیت فعال شد"
        )
        // A missing key returns the key itself rather than null or an exception, e.g.
        // get("unknown_label") yields "unknown_label", so an unregistered key shows up on screen
        // as its raw name.
        return dict[key] ?: key
    }
}
