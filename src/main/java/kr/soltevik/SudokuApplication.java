/*
 * Sets up ACRA crash reporting when the application's base context is attached, before any
 * activity is created. Each report carries package and version details, device model, Android
 * version, memory sizes, the stack trace and logcat, written as a key-value list.
 */
package kr.soltevik;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class SudokuApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // getString works here only because super.attachBaseContext has just attached the
        // resources.
        String reportUri = getString(R.string.crash_report_uri);

        CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this)
                .setReportContent(ReportField.PACKAGE_NAME,
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.PHONE_MODEL,
                        ReportField.ANDROID_VERSION,
                        ReportField.TOTAL_MEM_SIZE,
                        ReportField.AVAILABLE_MEM_SIZE,
                        ReportField.STACK_TRACE,
                        ReportField.LOGCAT)
                .setReportFormat(StringFormat.KEY_VALUE_LIST);
        // The HTTP sender posts each report to the URI from crash_report_uri.
        builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class)
                .setUri(reportUri)
                .setHttpMethod(HttpSender.Method.POST)
                .setEnabled(true);

        ACRA.init(this, builder);

    }
}
