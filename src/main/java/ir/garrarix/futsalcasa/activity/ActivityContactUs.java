/*
 * Shows a fixed contact page. onCreate records an analytics view, sets the toolbar's custom title
 * and back navigation, then builds a full right-to-left HTML document in a StringBuilder in three
 * appends (head with inline CSS, body content, closing tags). The finished string is loaded into a
 * WebView in one call.
 */
package ir.garrarix.futsalcasa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.analytics.helper.AnalyticsHelper;

import ir.garrarix.futsalcasa.R;

public class ActivityContactUs extends AppCompatActivity {

    /**
     * Created anew in every onCreate and filled only there; it holds the whole page until it
     * becomes one string for the WebView.
     */
    StringBuilder html;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AnalyticsHelper.getInstance().sendView("Viewing ContactUse");
        setSupportActionBar(toolbar);
        // The title view is searched for from the toolbar's root view, so it is found anywhere in
        // the window's hierarchy; a leading space is put before the resource string.
        TextView txt_header = (TextView) toolbar.getRootView().findViewById(R.id.toolbar_title);
        txt_header.setText(" " + getResources().getString(R.string.contactUs));
        // getSupportActionBar() can be null here, so every use of it is guarded.
        if (getSupportActionBar() != null) {
            // The built-in title is hidden so only the custom title view shows text, while the up
            // arrow stays visible for the navigation listener below.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The up arrow acts exactly like the back button and leaves this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onBackPressed(); } });

        html = new StringBuilder();
        webView = (WebView) findViewById(R.id.webViewContact);
        // The text is Persian, so the default encoding is set to UTF-8, matching the meta tag and
        // the encoding passed at load time.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // The body is styled right-to-left so the Persian paragraphs and the justified text start
        // at the right edge.
        html.append("<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8'>" +
                "<style>" +
                "body{" +
                "overflow-x: hidden;" +
                "    font-family: Tahoma;" +
                "    font-size: 12px;" +
                "    line-height: 22px;" +
                "}" +
                "a:hover {" +
                "    color: #0072bc;"+
                "} "+
                "a{" +
                "    color: #f90; text-decoration: none;}" +
                "a:visited {" +
                "    color: #DF3333;" +
                "    text-decoration: none;" +
                "}" +
                "</style></head><body style='direction:rtl;'>");
        html.append("<div class='pf-content'><p style='text-align: justify'>" +
                "سایت نمونه بزرگترین مرجع آماری – خبری فوتسال ایران است که خانه ی امن و سالم خانواده فوتسال خواهد بود. مدیریت و بروزرسانی این مجموعه توسط گروه خبری نمونه می باشد که با حضور خبرنگاران برجسته فوتسال ایران تقویت شده است .</p>" +
                "<p style='text-align: justify'>گروه مدیریت سایت نمونه شامل عضو اول ، عضو دوم ، عضو سوم ، عضو چهارم &nbsp;و عضو پنجم می باشد. که شما عزیزان می توانید جهت برقراری ارتباط با سایت نمونه از طریق ایمیل یکی از اعضا و یا از طریق شماره تماس سایت با ما همراه باشید. همچنین برای مشاهده مشخصات اعضای هیئت مدیره روی نام آنها کلیک کنید.</p>" +
                "<p><strong>ایمیل سایت</strong>:info@sample-site.example</p>" +
                "<p><strong>فرستادن عکسها و تصاویر خود</strong>:camera@sample-site.example</p>" +
                "<hr style='width:100%' size='1'>" +
                "<p><a title='عضو اول' href='http://news-group.example/fa/?page_id=9883'  ><strong> عضو اول</strong></a> : خبرنگار ورزشی باشگاه خبرنگاران جوان</p>" +
                "<p>member.one@mail.example</p>" +
                "<p><a title='عضو دوم' href='http://news-group.example/fa/?page_id=9881'  ><strong>عضو دوم</strong></a> : خبرنگار فوتسال هفته نامه کیهان ورزشی</p>" +
                "<p>member.two@mail.example</p>" +
                "<p><strong><a title='عضو سوم' href='http://news-group.example/fa/?page_id=9884'  >عضو سوم</a>: </strong></p>" +
                "<p>member.three@mail.example</p>" +
                "<p><strong><a href='http://news-group.example/fa/?page_id=16401'  >عضو چهارم</a>:</strong></p>" +
                "<p>member.four@mail.example</p>" +
                "<p><strong>نمابر آنلاین:</strong></p>" +
                "<p>۰۲۱-۰۰۰۰۰۰۰۰</p>" +
                "<p>شماره تماس و ارتباط از طریق telegram و whatsapp:</p>" +
                "<p>۰۹۰۰۰۰۰۰۰۰۰</p>");
        html.append("</body></html>");
        // A null base URL leaves no base for relative links, which is fine because every link in
        // the markup is absolute; the string goes in unencoded, with MIME type and UTF-8 encoding
        // given separately.
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }
}
