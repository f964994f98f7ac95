/*
 * Builds the whole policy in code as one HTML string, chosen by the session locale, and renders it
 * into a single TextView with Html.fromHtml. The order in onCreate matters: the SessionHandler
 * must exist before getPolicy reads its locale. Apart from the layout and the title, nothing comes
 * from resources.
 */
package id.telkomsel.tbike.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.toolbox.CommonHandler;
import id.telkomsel.tbike.app.SessionHandler;

/**
 * Shows the privacy policy as formatted HTML text, in English when the session locale is
 * "en" and in Indonesian otherwise, the same way TermAndConditionActivity shows the terms. The
 * toolbar's up arrow closes the screen.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Created in onCreate and read only by getPolicy.
     */
    private SessionHandler session;
    /**
     * Stored as a field but used only within onCreate.
     */
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(R.string.title_privacy_policy);
        CommonHandler.setUpBackToolbar(this);

        // Set before either setText branch, because both call getPolicy, which reads from session.
        session = new SessionHandler(this);
        textView = findViewById(R.id.text);
        // API 24 and above use the overload that takes flags. FROM_HTML_MODE_COMPACT separates
        // block elements such as the h1 and p tags with single line breaks instead of blank lines.
        // Older versions fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(getPolicy(), Html.FROM_HTML_MODE_COMPACT));
        else
            textView.setText(Html.fromHtml(getPolicy()));
    }

    /**
     * The whole policy as one HTML string: English for the locale "en", Indonesian for any other.
     */
    private String getPolicy() {
        // The match is exact and case-sensitive, so a locale stored as "EN" or "en-US" gets the
        // Indonesian text.
        if (session.getLocale().equals("en")) {
            // The text uses only h1, p and b tags plus the &quot; entity, which fromHtml turns
            // into a plain quotation mark. Bold paragraphs act as section headings. A new string
            // is concatenated on each call, and onCreate calls it once.
            return "<h1>Privacy Policy Bike Tracker</h1>" +
                    "<p>This policy explains which data the Bike Tracker Service (&quot;Service&quot;) collects, why it is collected and how Northwind looks after it. By using the Service you agree to the handling of your data described here.</p>" +
                    "<p><b>1. Data we collect</b></p>" +
                    "<p>Account data you give us: name, username, e-mail address, phone number, date of birth, gender and profile picture. Data about your bike: brand, model, licence plate and the identity of the installed Device. Data sent by the Device: position, speed, trips, engine status and alerts. Data about your phone: model, operating system, app version and a notification token.</p>" +
                    "<p><b>2. How we use the data</b></p>" +
                    "<p>We use the data to run the Service: to show where your bike is, record trips, send alerts, book services, answer problem reports and show places near you. We also use it to keep the Service secure and to improve it. We do not sell your data.</p>" +
                    "<p><b>3. Sharing</b></p>" +
                    "<p>The position of your bike is shown to members of your circle only after you add them. We share data with partners who help us run the Service, such as service outlets you book with, and with authorities when the law requires it.</p>" +
                    "<p><b>4. Storage and security</b></p>" +
                    "<p>Data is stored on servers managed by Northwind and protected against unauthorised access. Trip and position data is kept for as long as your subscription is active and for a limited time afterwards.</p>" +
                    "<p><b>5. Your choices</b></p>" +
                    "<p>You can view and change your profile in the app, turn off alerts and notifications, and ask us to delete your account and its data by contacting our help desk.</p>" +
                    "<p><b>6. Changes</b></p>" +
                    "<p>Northwind may change this policy from time to time. The current version is always available in the app.</p>";
        } else {
            // The Indonesian text mirrors the English one section by section, with the same
            // heading, six numbered bold section titles and paragraphs, so a change in one
            // language needs the same change in the other.
            return "<h1>Kebijakan Privasi Bike Tracker</h1>" +
                    "<p>Kebijakan ini menjelaskan data apa saja yang dikumpulkan oleh Layanan Bike Tracker (&quot;Layanan&quot;), alasan pengumpulannya, dan cara Northwind menjaganya. Dengan menggunakan Layanan, Anda menyetujui penanganan data Anda seperti yang dijelaskan di sini.</p>" +
                    "<p><b>1. Data yang kami kumpulkan</b></p>" +
                    "<p>Data akun yang Anda berikan: nama, username, alamat e-mail, nomor telepon, tanggal lahir, jenis kelamin, dan foto profil. Data motor Anda: merek, model, nomor polisi, dan identitas Perangkat yang terpasang. Data yang dikirim Perangkat: posisi, kecepatan, perjalanan, status mesin, dan peringatan. Data ponsel Anda: model, sistem operasi, versi aplikasi, dan token notifikasi.</p>" +
                    "<p><b>2. Penggunaan data</b></p>" +
                    "<p>Kami menggunakan data untuk menjalankan Layanan: menampilkan posisi motor, mencatat perjalanan, mengirim peringatan, memesan servis, menjawab laporan masalah, dan menampilkan tempat di sekitar Anda. Kami juga menggunakannya untuk menjaga keamanan dan meningkatkan Layanan. Kami tidak menjual data Anda.</p>" +
                    "<p><b>3. Berbagi data</b></p>" +
                    "<p>Posisi motor Anda hanya ditampilkan kepada anggota circle setelah Anda menambahkan mereka. Kami membagikan data kepada mitra yang membantu menjalankan Layanan, seperti bengkel tempat Anda memesan servis, dan kepada pihak berwenang bila diwajibkan oleh hukum.</p>" +
                    "<p><b>4. Penyimpanan dan keamanan</b></p>" +
                    "<p>Data disimpan di server yang dikelola Northwind dan dilindungi dari akses tanpa izin. Data perjalanan dan posisi disimpan selama langganan Anda aktif dan untuk waktu terbatas setelahnya.</p>" +
                    "<p><b>5. Pilihan Anda</b></p>" +
                    "<p>Anda dapat melihat dan mengubah profil di aplikasi, mematikan peringatan dan notifikasi, serta meminta penghapusan akun beserta datanya melalui layanan bantuan kami.</p>" +
                    "<p><b>6. Perubahan</b></p>" +
                    "<p>Northwind dapat mengubah kebijakan ini dari waktu ke waktu. Versi terbaru selalu tersedia di aplikasi.</p>";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish closes the screen without setting a result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
