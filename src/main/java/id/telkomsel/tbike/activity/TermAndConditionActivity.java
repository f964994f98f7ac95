/*
 * Shows the T-Bike terms and conditions as formatted text under a toolbar with a white back arrow,
 * and closes when that arrow is tapped. onCreate sets up the toolbar and creates a SessionHandler.
 * It then asks getTos for an HTML string chosen by the session's locale and renders it into a
 * TextView through Html.fromHtml. getTos holds both texts as string literals: the English one uses
 * paragraph and list tags, and the Indonesian one uses bold headings, letter prefixes and line
 * breaks. The session must exist before getTos runs, and the order of steps inside onCreate makes
 * sure of that.
 */
package id.telkomsel.tbike.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import id.telkomsel.tbike.R;
import id.telkomsel.tbike.app.SessionHandler;

/**
 * Activity whose only state is the two fields set in onCreate. Nothing is written to or read from
 * the saved-state bundle, so whenever the activity is recreated, onCreate runs again and rebuilds
 * the text from the locale the session reports at that moment.
 */
public class TermAndConditionActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read only by getTos to pick the language. It must be set before
     * getTos is called, because getTos calls getLocale on it directly.
     */
    private SessionHandler session;
    /**
     * Receives the rendered terms. It is looked up once in onCreate and not touched again, so the
     * text stays fixed for the life of this activity instance.
     */
    private TextView textView;
    /**
     * The order of steps matters here. The layout comes first so the view lookups find their
     * views. The toolbar is installed as the support action bar before its up button is
     * configured. The session is created before the text is built, since getTos reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so AppCompat sets up its window and delegate before any
        // content or action bar calls below.
        super.onCreate(savedInstanceState);
        // Inflating the layout first is what lets the findViewById calls below return the toolbar
        // and the text view; before this call those lookups would find nothing.
        setContentView(R.layout.activity_term_and_condition);
        // The layout's toolbar, which becomes this activity's action bar two lines down.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the activity title from a string resource. The toolbar installed on the next line
        // shows this title, so the terms heading appears in the toolbar as well as at the top of
        // the HTML text.
        setTitle(R.string.title_activity_term_and_condition);
        // After this call getSupportActionBar returns a bar backed by the toolbar, which the next
        // lines rely on when they configure the up button.
        setSupportActionBar(toolbar);
        // Shows the up button. A tap on it arrives in onOptionsItemSelected with the home item id,
        // where the activity finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loads the custom back arrow that will replace the default up indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.icon_back_arrow_white);
        // SRC_ATOP with white paints every non-transparent pixel of the arrow white and keeps its
        // outline, so the icon shows as white whatever colours the source image uses.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Puts the tinted arrow in place of the default up indicator; a tap still reaches
        // onOptionsItemSelected with the same home id.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Created here, after the toolbar setup and before the text is built, because getTos reads
        // the locale from it.
        session = new SessionHandler(this);
        // The view that receives the parsed HTML below.
        textView=findViewById(R.id.text);
        // From API 24 the two-argument fromHtml is used in compact mode, where block elements such
        // as p, li and h1 are separated by single line breaks. Older versions use the one-argument
        // form, which keeps legacy spacing with blank lines between blocks. The same English
        // string can therefore look more spread out on older devices, and the explicit br tags in
        // the text add extra breaks on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(Html.fromHtml(getTos(), Html.FROM_HTML_MODE_COMPACT));
        else
            textView.setText(Html.fromHtml(getTos()));
    }

    /**
     * Returns the whole terms text as one HTML string ready for fromHtml. Both branches are built
     * purely from string literals joined with +, so the result depends only on which branch the
     * locale selects, never on other state.
     */
    private String getTos() {
        // String.equals is exact and case-sensitive, so only a locale string of exactly "en" takes
        // this branch. A value such as "EN" or "en_US" falls through to the Indonesian text, just
        // as "id" does.
        if(session.getLocale().equals("en")) {
            // The English text uses <p>, <ol>, <ul> and <li>, plus many explicit <br> tags for
            // spacing. Quotes and apostrophes are written as &quot; and &#39;, which fromHtml
            // turns back into characters. Section numbers are typed into the bold headings instead
            // of coming from list numbering. Changing the list markup can change how the list
            // items look on the two fromHtml paths above.
            return  "<h1>Terms and Conditions T-BIKE</h1>" + //for english
                    " <br>" +
                    "<p>This page contains terms and conditions for all T-Bike service users (&quot;Services&quot;). By using the Service and accessing this page, it means creating an agreement between you and Northwind. You are deemed to have understood and agreed to be bound by the applicable provisions. Northwind appeals that you read these Terms and Conditions carefully Northwind reserves the right to change these Terms and Conditions at any time, therefore you are encouraged to access periodically to find out the changes (if any).</p>" +
                    "<br>" +
                    "<br>" +
                    "<p><b>1.Overview</b></p>" +
                    "<br>" +
                    "<p>Northwind is a company engaged in telecommunication and technology mainly related to wireless communication through mobile phone system. One of the products of this field is the T-Bike Service, which is a comprehensive total solution service that connects a motor vehicle with the Service user through hardware, software, and data connections over the internet (&quot;Devices&quot;) by providing features such as position tracking , navigation, etc.</p>" +
                    "<br>" +
                    "<br>" +
                    "<p><b>2.Device Provisions</b></p>" +
                    "<ol>" +
                    "<br>" +
                    "<li>The Service User is entitled to the Device under new conditions and installation in one vehicle he owns or owns solely when purchasing the Service from Northwind or its authorized sales partner. Northwind can not guarantee the condition of the Device nor assist the installation beyond such conditions.</li>" +
                    "<br>" +
                    "<li>Users of the Service are entitled to repair or replacement of the Device if it fails to work due to out-of-user error during the 12 months warranty period of purchase and installation by Northwind&#39;s sales partners.</li>" +
                    "<br>" +
                    "<li>The above warranty does not apply if the Device is physically damaged, whether by user error or not.</li>" +
                    "<br>" +
                    "<li>Users must update the software as announced or made available from time to time.</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" +
                    "<p><b>3.Terms of Service</b></p>" +
                    "<ol>" +
                    "<br>" +
                    "<li>Compulsory to comply with road rules</li></ol>" +
                    "<br>" +
                    "<p>Users must always comply with road driving rules. The information provided by the Service is not absolute so it can not replace the actual information in the field. The direction and time information provided by the Service is a combination of known conditions and predictions that can not be guaranteed accuracy.</p>" +
                    "<ol style=\"margin-bottom:0cm;\">" +
                    "<br><li>Data is not always the latest</li>" +
                    "<br></ol>" +
                    "<p>Data and information received or provided by the Service are based on fluctuating and inaccurate, incomplete, or non-current data sources.</p>" +
                    "<br>" +
                    "<ol style=\"margin-bottom:0cm;\"><li>Interference may occur</li>" +
                    "<br></ol>" +
                    "<p>The Service relies heavily on communication links such as the relationship of Devices with satellites and also between Devices and User applications. This relationship may be disrupted for various reasons and Northwind will provide reasonable reasonable efforts to resolve the interruption after being fully informed.</p>" +
                    "<br>" +
                    "<ol style=\"margin-bottom:0cm;\"><li>End of Service</li></ol>" +
                    "<br>" +
                    "<p>After the initial service expires, the Service can not be used unless Users extend the Service period.</p>" +
                    "<br>" +
                    "<ol style=\"margin-bottom:0cm;\"><li>Data collection</li></ol>" +
                    "<br>" +
                    "<p>This service relies on User location data collection and can not run without it. The data will be stored and managed by Northwind in accordance with the applicable Privacy Policy in Northwind.</p>" +
                    "<br>" +
                    "<ol style=\"margin-bottom:0cm;\"><li>Can not commercialize the Service</li></ol>" +
                    "<br>" +
                    "<br>" +
                    "<p><b>4. Price and Service Rate</b></p>" +
                    "<br>" +
                    "<ol><li>Service pricing schemes and tariffs may change at any time in accordance with the pricing policies set by Northwind.</li>" +
                    "<br>" +
                    "<li>Northwind reserves the right to alter / terminate / add any portion of the Service or pricing structure at any time pursuant to Northwind&#39;s policies and / or where determined and approved by the Government.</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" +
                    "<p><b>5.Misuse of the Service</b></p>" +
                    "<br>" +
                    "<p>In serving the customer, Northwind is obliged to maintain the quality of service from the behaviors that may endanger the network quality and customer convenience. In connection with that then:</p>" +
                    "<br>" +
                    "<ol><li>Northwind reserves the right to restrict and block the Services against Users who are known to use Northwind service with bad faith indication; such as but not limited to the use of the Service beyond normal limits whether using or without the use of tools or misuse of the Services contrary to applicable laws and regulations;</li>" +
                    "<br>" +
                    "<li>Northwind shall not be liable for any misuse of the Services and Devices by any other party, or for any content and communications sent through Northwind&#39;s telecommunications network.</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" +
                    "<p><b>6.Intellectual Property Rights</b></p>" +
                    "<br>" +
                    "<ol><li>Northwind has various brands, logos and applications on Northwind Products wholly protected by applicable law in Indonesia such as but not limited to the Copyright Act and Trademark Act. Users are not permitted to use, duplicate, implement, apply any brand, logo and / or application without the prior written consent of Northwind. Users are prohibited from using Northwind&#39;s Intellectual Property Rights and acting on behalf of Northwind without any legitimate rights. Northwind reserves the right to claim the unauthorized use of such Intellectual Property Rights under applicable law.</li>" +
                    "<br>" +
                    "<li>The user is prohibited to disassemble, replicate, duplicate, modify, or perform any other actions that may result in infringement of Intellectual Property Rights to the Devices and Intellectual Property Rights of the parties contained and used in the Device.</li>" +
                    "<br>" +
                    "<li>The User hereby consents to assign or grant a royalty-free and unlimited license to Intellectual Property Rights created by the use of the Service to Northwind.</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" +
                    "<p><b>7. Limitations of responsibility</b></p>" +
                    "<br>" +
                    "<ol><li>Northwind&#39;s liability shall be limited to the compensation in value of the Services. Northwind is solely responsible for any direct losses that have arisen from defects in the Device.</li>" +
                    "<br>" +
                    "<li>Northwind shall not be liable for any losses arising from the installation of the Device, nor any loss arising from the use of the Services, whether directly or indirectly.</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" +
                    "<p><b>8. Force majeure</b></p>" +
                    "<br>" +
                    "<p>Forced circumstances are extraordinary events occurring beyond Northwind&#39;s control which may cause Users to not enjoy the Services, such as but not limited to:</p>" +
                    "<br>" +
                    "<br>" +
                    "<ul><li>Natural disasters such as earthquakes, storms, accidents, floods, wars, riots;</li>" +
                    "<br>" +
                    "<li>The actions / actions / circumstances of other parties so that Northwind can not provide services to the Customer;</li>" +
                    "<br>" +
                    "<li>Technical or other reasons beyond Northwind&#39;s control and control.</li>" +
                    "<br>" +
                    "<li>In the event of forced circumstances referred to herein, Northwind is relieved of its responsibilities.</li>" +
                    "<br>" +
                    "</ul>" +
                    "<br>" +
                    "<p><b>9. Everything Else</b></p>" +
                    "<br>" +
                    "<ol><li>Northwind reserves the right to withdraw / reclaim service from customers temporarily or entirely in the event of technical errors and / or misuse of services and Customer agrees to acquire Northwind from all legal liability and liability.</li>" +
                    "<br>" +
                    "<li>Northwind shall not be liable for any claims relating to the use of the Service or Devices resulting in physical injury, illness, health risks or other damages arising as a result of the Service or Devices.</li>" +
                    "<br>" +
                    "<li>Any new provisions informed in either the websites or other media designated by Northwind from time to time shall be deemed to be part of the subscription terms and conditions applicable to Northwind subscribers.</li>" +
                    "<br>" +
                    "<li>Customer agrees to receive offers / information related to Northwind&#39;s products / marketing programs and parties in cooperation with Northwind in accordance with the fairness limits set by Northwind.</li>" +
                    "<br>" +
                    "<li>These Terms and Conditions are subject to change without prior notice, so customers are encouraged to always access this page for changes (if any).</li>" +
                    "<br>" +
                    "</ol>" +
                    "<br>" ;
        }
        else {
            // The Indonesian text is formatted differently from the English. Instead of p, ol and
            // ul tags, it uses bold headings followed by br breaks, typed letter prefixes such as
            // a. and b. for items, and literal bullet characters for the force majeure list.
            // Quotes are a Java-escaped straight quote and Unicode curly quotes instead of HTML
            // entities. In headings 5, 6, 7 and 9 the br sits inside the b tag and the closing tag
            // starts the next string, so the bold run ends after the line break. Since the only
            // block tag is the h1, most spacing comes from br tags and differs little between the
            // two fromHtml paths.
            return
                "<h1>Syarat dan Ketentuan T-BIKE</h1>" +//for bahasa
                        "<br/>" +
                        "<br/>" +
                        "Halaman ini berisi syarat dan ketentuan bagi seluruh pengguna layanan T-Bike (\"" +
                        "Layanan\"). Dengan menggunakan Layanan dan mengakses halaman ini, berarti melahirkan perjanjian antara Anda dan Northwind. Anda dianggap telah memahami dan menyatakan setuju untuk terikat pada ketentuan yang berlaku. Northwind menghimbau agar Anda membaca Syarat dan Ketentuan ini dengan saksama, Northwind berhak sewaktu-waktu mengubah Syarat dan Ketentuan ini, oleh karena itu Anda dihimbau untuk mengakses secara berkala untuk mengetahui perubahannya (apabila ada).<br/><br/>" +
                        " <b>1.Gambaran Umum</b>" +
                        "Northwind adalah perusahaan yang bergerak di bidang telekomunikasi dan teknologi terutama terkait dengan komunikasi nirkabel melalui sistem telepon selular. Salah satu produk dari bidang ini adalah Layanan T-Bike, yakni sebuah layanan solusi total komprehensif yang menghubungkan suatu kendaraan bermotor dengan pengguna Layanan melalui perangkat keras, perangkat lunak, dan hubungan data melalui internet (\u201cPerangkat\u201d) dengan memberikan fitur antara lain pelacakan posisi, navigasi, dll.<br/><br/>" +
                        "<b>2.Ketentuan tentang Perangkat</b><br/>" +
                        "a.Pengguna Layanan berhak atas Perangkat dalam kondisi baru dan pemasangan di satu kendaraan yang ia miliki atau kuasai hanya apabila membeli Layanan dari Northwind atau mitra penjualan resminya. Northwind tidak dapat menjamin kondisi Perangkat maupun membantu pemasangan di luar kondisi tersebut.<br/>" +
                        "b.Pengguna Layanan berhak mendapatkan perbaikan atau penggantian Perangkat apabila tidak berfungsi karena akibat di luar kesalahan pengguna selama masa garansi 12 bulan sejak pembelian dan pemasangan oleh mitra penjualan Northwind.<br/>" +
                        "c.Garansi di atas tidak berlaku apabila Perangkat mengalami kerusakan fisik, baik atas kesalahan pengguna maupun tidak.<br/>" +
                        "d.Pengguna wajib melakukan pemutakhiran perangkat lunak sebagaimana diumumkan atau disediakan dari waktu ke waktu.<br/><br/>" +
                        "<b>3.Ketentuan tentang Layanan</b><br/>" +
                        "a.Wajib mematuhi peraturan jalan raya<br/>Pengguna wajib selalu mematuhi peraturan berkendara di jalan raya. Informasi yang diberikan oleh Layanan tidak bersifat mutlak sehingga tidak dapat menggantikan informasi aktual di lapangan. Informasi arah dan waktu yang diberikan Layanan adalah gabungan dari kondisi yang diketahui dan prediksi yang tidak dapat dijamin akurasinya.<br/>" +
                        "b.Data tidak selalu terbaru<br/>Data dan informasi yang diterima maupun diberikan Layanan berdasarkan sumber data yang fluktuatif dan bisa tidak akurat, tidak lengkap, ataupun tidak terbaru.<br/>" +
                        "c.Dapat terjadi gangguan<br/>Layanan sangat bergantung pada hubungan komunikasi antara lain hubungan Perangkat dengan satelit dan juga antara Perangkat dan aplikasi Pengguna. Hubungan ini dapat terganggu atas berbagai sebab dan Northwind akan memberikan upaya terbaik yang wajar untuk menyelesaikan gangguan tersebut setelah diinformasikan dengan lengkap.<br/>" +
                        "d.Akhir dari masa Layanan<br/>Setelah masa awal layanan berakhir, maka Layanan tidak dapat digunakan kecuali Pengguna memperpanjang masa Layanan.<br/>" +
                        "e.Pengumpulan data<br/>Layanan ini bergantung pada pengumpulan data lokasi Pengguna dan tidak dapat berjalan tanpanya. Data tersebut akan disimpan dan dikelola Northwind sesuai dengan Privacy Policy yang berlaku di Northwind.<br/>" +
                        "f.Tidak boleh mengomersialisasi Layanan<br/>Pengguna merupakan pemakai akhir dan dilarang menyewakan Layanan pada orang lain atau melakukan upaya komersialisasi ataupun upaya lain yang menghasilkan keuntungan bagi Pengguna dengan menggunakan Layanan tanpa izin resmi dari Northwind.<br/><br/>" +
                        "<br/>" +
                        "<b>4.Harga dan Tarif Layanan</b><br/>" +
                        "a.Skema harga Layanandantarifdapat berubah sewaktu-waktu sesuai dengan kebijakan harga yang ditetapkan oleh Northwind.<br/>" +
                        "b.Northwind berhak untuk mengubah/mengakhiri/menambahkan bagian manapun dari Layanan atau struktur harga setiap saat berdasarkan kebijakan Northwind dan/atau apabila ditentukan dan telah disetujui oleh Pemerintah.<br/><br/>" +
                        "<br/>" +
                        "<b>5.Penyalahgunaan Layanan<br/>" +
                        "</b>Dalam melayani pelanggan, Northwind berkewajiban untuk menjaga kualitas layanan dari perilaku-perilaku yang dapat membahayakan kualitas jaringan dan kenyamanan pelanggan. Sehubungan dengan itu maka:<br/>" +
                        "a.Northwind berhak untuk membatasi dan melakukan pemblokiran Layanan terhadap Pengguna yang diketahui menggunakan layanan Northwind dengan indikasi itikad tidak baik; seperti namun tidak terbatas pada penggunaan Layanan diluar batas kewajaran normal baik menggunakan atau tanpa menggunakan alat bantu maupun penyalahgunaan Layanan yang bertentangan dengan ketentuan peraturan perundang-undangan yang berlaku;<br/>" +
                        "b.Northwind tidak bertanggung jawab atas penyalahgunaan Layanan dan Perangkat oleh pihak lain, atau atas isi dan komunikasi yang dikirim melalui jaringan telekomunikasi Northwind.<br/><br/>" +
                        "<br/>" +
                        "<b>6.Hak Kekayaan Intelektual<br/>" +
                        "</b>a.Northwind memiliki berbagai macam merek, logo maupun aplikasi atas Produk Northwind yang seluruhnya dilindungi oleh hukum yang berlaku di Indonesia seperti namun tidak terbatas pada Undang-Undang Hak Cipta dan Undang-Undang Merek. Pengguna tidak dibenarkan untuk menggunakan, menggandakan, mengimplementasikan, mengaplikasikan merek, logo dan/atau aplikasi tanpa persetujuan tertulis sebelumnya dari Northwind. Pengguna dilarang untuk menggunakan Hak Kekayaan Intelektual milik Northwind dan mengatasnamakan diri sebagai Northwind tanpa dasar hak yang sah. Northwind berhak menuntut penggunaan Hak Kekayaan Intelektual secara tidak sah tersebut berdasarkan ketentuan hukum yang berlaku.<br/>" +
                        "b.Pengguna dilarang membongkar, meniru, menggandakan, memodifikasi, atau melakukan tindakan lainnya yang dapat berujung pada pelanggaran Hak Kekayaan Intelektual atas Perangkat dan Hak Kekayaan Intelektual para pihak yang terkandung dan digunakan dalam Perangkat tersebut.<br/>" +
                        "c.Pengguna dengan ini sepakat untuk mengalihkan atau memberikan lisensi bebas royalti dan tak berbatas atas Hak atas Kekayaan Intelektual yang tercipta dari penggunaan Layanan kepada Northwind.<br/><br/>" +
                        "<br/>" +
                        "<b>7.Pembatasan tanggung jawab<br/>" +
                        "</b>a.Tanggung jawab Northwind akan dibatasi pada penggantian kerugian senilai harga Layanan. Northwind hanya bertanggung jawab atas kerugian langsung yang terbukti timbul akibat kerusakan akibat pemasangan dan penggunaancacat pada Perangkat.  pada kendaraan Pengguna. Tanggung jawab Northwind akan dibatasi pada penggantian kerugian senilai harga Layanan.<br/>" +
                        "b.Northwind tidak bertanggung jawab atas kerugian yang timbul akibat pemasangan Perangkat, maupun kerugian tidak langsungakibat penggunaan Layanan baik langsung maupun tidak.<br/><br/>" +
                        "<br/>" +
                        "<b>8.Keadaan Memaksa/ force majeure</b><br/>" +
                        "Keadaan memaksa adalah kejadian luar biasa yang terjadi di luar kendali Northwind yang dapat menyebabkan Pengguna tidak dapat menikmati Layanan, seperti namun tidak terbatas pada:<br/>" +
                        "\u2022Bencana alam seperti gempa bumi, badai, kecelakaan, banjir, perang, huru-hara;<br/>" +
                        "\u2022Tindakan/perbuatan/keadaan pihak lain sehingga Northwind tidak dapat memberikan jasa pelayanan kepada Pelanggan;<br/>" +
                        "\u2022Gangguan teknis atau alasan lainnya diluar kuasa dan kontrol Northwind.<br/>" +
                        "\u2022Dalam hal terjadi keadaan memaksa sebagaimana dimaksud di sini, Northwind dibebaskan dari tanggung jawabnya.<br/><br/>" +
                        "<br/>" +
                        "<b>9.Lain-Lain<br/>" +
                        "</b>a.Northwind berhak menarik kembali/reclaim layanan dari pelanggan baik sementara waktu maupun sepenuhnya dalam hal terjadi kesalahan teknis dan/atau penyalahgunaan layanan dan Pelanggan setuju untuk membebaskan Northwind dari segala tuntutan dan tanggung jawab hukum.<br/>" +
                        "b.Northwind tidak bertanggung jawab terhadap klaim sehubungan dengan penggunaan Layanan atau Perangkat sehingga terjadi cedera fisik, penyakit, risiko kesehatan atau kerusakan-kerusakan lainnya yang timbul sebagai akibat Layanan atau Perangkat.<br/>" +
                        "c.Setiap ketentuan baru yang diinformasikan baik dalam website atau media lain yang ditentukan oleh Northwind dari waktu ke waktu dianggap merupakan bagian dari Syarat dan Ketentuan berlangganan yang berlaku bagi pelanggan Northwind.<br/>" +
                        "d.Pelanggan setuju untuk sewaktu-waktu menerima penawaran/informasi terkait dengan produk-produk/program marketing Northwind dan pihak yang bekerjasama dengan Northwind sesuai dengan batas kewajaran yang ditetapkan oleh Northwind.<br/>" +
                        "e.Syarat dan Ketentuan ini dapat berubah sewaktu-waktu tanpa pemberitahuan sebelumnya, oleh karena itu pelanggan dihimbau untuk selalu mengakses halaman ini untuk mengetahui perubahannya (apabila ada).<br/><br/>";

        }
    }
    /**
     * Handles toolbar item taps. The only id given special handling is the up arrow enabled in
     * onCreate; everything else is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handling depends on the id alone; the item's title and other properties are not read.
        int id=item.getItemId();
        switch (id){
            // android.R.id.home is the framework id the action bar reports for the up button
            // turned on by setDisplayHomeAsUpEnabled.
            case android.R.id.home:
                // finish() closes this activity so the previous screen on the back stack shows
                // again. The true returned next marks the tap as consumed, so the superclass does
                // not process it.
                finish();
                return true;
            // Any other id is left to the superclass, and its result is returned unchanged, so
            // this activity claims no other items.
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
