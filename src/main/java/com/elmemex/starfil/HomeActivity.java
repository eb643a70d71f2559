/*
 * Main screen after login. It reads the user's ID, name and balance from the HomeApp application
 * object, wires a navigation drawer of menu rows and a five-tab bottom bar to one click handler,
 * and swaps content fragments into a single container. Most drawer rows follow the same steps: set
 * the header title, show or hide the title frame, call loadFragment and close the drawer. Fragment
 * objects are built once in onCreate and reused on every visit, except the trade list, which is
 * created fresh each time. The public menu methods repeat the drawer routes so that callers
 * outside this class can navigate the same way, and UpdateRemPrice pushes a new balance back into
 * HomeApp and the subtitle. All of these rely on onCreate having bound the views first.
 */
package com.elmemex.starfil;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.elmemex.starfil.fragment.BuyItemFragment;
import com.elmemex.starfil.fragment.BuyPreItemFragment;
import com.elmemex.starfil.fragment.ChuTreeViewFragment;
import com.elmemex.starfil.fragment.CoalListFragment;
import com.elmemex.starfil.fragment.CodaqListFragment;
import com.elmemex.starfil.fragment.EditMemFragment;
import com.elmemex.starfil.fragment.HomeFragment;
import com.elmemex.starfil.fragment.HuwonTreeViewFragment;
import com.elmemex.starfil.fragment.MyItemFragment;
import com.elmemex.starfil.fragment.MyMatchItemFragment;
import com.elmemex.starfil.fragment.MySudangFragment;
import com.elmemex.starfil.fragment.MyTradeItemFragment;
import com.elmemex.starfil.fragment.NoticeListFragment;
import com.elmemex.starfil.fragment.ReqCodaqListFragment;
import com.elmemex.starfil.fragment.ReqETHListFragment;
import com.elmemex.starfil.fragment.ReqFILListFragment;
import com.elmemex.starfil.fragment.ReqOutBankListFragment;
import com.elmemex.starfil.fragment.ReqOutCodaqBankListFragment;
import com.elmemex.starfil.fragment.ReqOutFilListFragment;
import com.elmemex.starfil.fragment.SellItemFragment;
import com.elmemex.starfil.fragment.SendCoalFragment;
import com.elmemex.starfil.fragment.SendCodaqFragment;
import com.elmemex.starfil.fragment.ViewPager3Fragment;
import com.elmemex.starfil.fragment.WalletFragment;

/**
 * Acts as its own click listener, so each registered view is dispatched by its id through the
 * single onClick switch below.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView txt_HeadTitle,  txt_home, txt_test, txt_medical, txt_kit, txt_report, txtNavExit;
    private TextView txtMainTxt, txtSubTxt, txtSub2Txt;
    /**
     * Layout rows used as drawer menu entries and bottom-bar tabs. Each one only reacts to taps if
     * onCreate registers it with setOnClickListener(this).
     */
    LinearLayout li_donate, TitleFrame, li_donate2, li_donate3, li_donate4, li_donate5, li_donate6, li_donate7, li_donate8, li_donate9, li_donate10, li_home, li_test;
    LinearLayout li_donate11, li_donate12, li_codaqwallet, li_medical, li_kit, li_report, li_gocodaq, li_donate14, li_huwontree;
    LinearLayout li_reqbank, li_reqFilbank, li_reqcodaqbank;
    LinearLayout li_reqoutbank, li_reqoutcodaqbank, li_reqoutfil;
    LinearLayout li_gohuobi, li_runhuobi;
    LinearLayout li_stayUpdate, li_notice, li_history;
    ImageView img_home, img_test, img_medical, img_kit, img_report, img_menu;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    private TextView HeadTitle, SubTitle, SubTitle2;
    /**
     * Fragment instances created once in onCreate and kept for the activity's lifetime. Every
     * loadFragment call for a given menu entry reuses the same object rather than building a new
     * one.
     */
    Fragment fragment_Home, fragment_Notice, fragment_BuyItem, fragment_SellItem, fragment_BuyPreItem, fragment_MyItem, fragment_MyMatchItem, fragment_MySudang, fragment_HuWonTree;
    Fragment fragment_CodaqList, fragment_CoalList, fragment_MineList, fragment_ChuTree, fragment_SendCodaq, fragment_SendCoal, fragment_EditMem;
    Fragment fragment_Wallet, fragment_ViewPager3, fragment_ReqBank, fragment_ReqFilBank, fragment_ReqCodaqBank;
    Fragment fragment_ReqOutBank, fragment_ReqOutCodaqBank, fragment_ReqOutFil;
    private TextView li_stayUpdateTxt, nav_appexitTxt, nav_buyitemTxt, nav_sellpreitemTxt, nav_myitemTxt, nav_mymatchitemTxt, nav_mytradeitemTxt, nav_mypriceTxt, nav_mycoalTxt, nav_mysudangTxt, nav_mychucheonTxt;
    private TextView nav_homeTxt, nav_transcodaqTxt, nav_transcoalTxt, nav_mymeminfoTxt, nav_mywalletTxt, nav_gocodaqTxt, nav_buypreitemTxt;
    /**
     * Snapshot of the session values copied from HomeApp in onCreate. In the shown code, only
     * CurCodaq is changed afterwards, through UpdateRemPrice.
     */
    private String mUrID, mPassword, CurName, CurCodaq, CurCoal, CurTotalCoal, CurKeppCoal, CurGradeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // App Class에서
        HomeApp homeApp = (HomeApp) getApplication(); /* 전역변수 */
        // These values are read once here. If HomeApp changes later, the fields and header texts
        // do not follow, unless UpdateRemPrice is called.
        mUrID = homeApp.getUserID();
        mPassword = homeApp.getUserPwd();
        CurName = homeApp.getUserName();
        CurCodaq = homeApp.getCodaq();
        CurCoal = homeApp.getCoal();
        CurKeppCoal = homeApp.getCoal();
        CurTotalCoal = homeApp.getCoal();
        CurGradeID  = homeApp.getGradeID();

        // Finds the drawer's text entries by id. Finding a view does not make it clickable; only
        // the views passed to setOnClickListener below reach onClick.
        nav_homeTxt = findViewById(R.id.nav_home);
        nav_buyitemTxt = findViewById(R.id.nav_buyitem);
        nav_sellpreitemTxt = findViewById(R.id.nav_sellpreitem);
        nav_buypreitemTxt = findViewById(R.id.nav_buypreitem);
        nav_myitemTxt = findViewById(R.id.nav_myitem);
        nav_mymatchitemTxt = findViewById(R.id.nav_mymatchitem);
        nav_mytradeitemTxt = findViewById(R.id.nav_mytradeitem);
        nav_mypriceTxt = findViewById(R.id.nav_myprice);
        nav_mycoalTxt = findViewById(R.id.nav_mycoal);
        nav_mysudangTxt = findViewById(R.id.nav_mysudang);
        nav_mychucheonTxt = findViewById(R.id.nav_mychucheon);

        nav_transcodaqTxt = findViewById(R.id.nav_transcodaq);
        nav_transcoalTxt = findViewById(R.id.nav_transcoal);
        nav_mymeminfoTxt = findViewById(R.id.nav_mymeminfo);
        nav_mywalletTxt = findViewById(R.id.nav_mywallet);

        nav_gocodaqTxt = findViewById(R.id.nav_gocodaq);
        nav_appexitTxt = findViewById(R.id.nav_appexit);
        li_stayUpdate = findViewById(R.id.li_stayUpdate);
        li_notice = findViewById(R.id.li_notice);
        li_history = findViewById(R.id.li_history);
        li_donate = findViewById(R.id.li_donate);
        li_donate2 = findViewById(R.id.li_donate2);
        li_donate3 = findViewById(R.id.li_donate3);
        li_donate4 = findViewById(R.id.li_donate4);
        li_donate5 = findViewById(R.id.li_donate5);
        li_donate6 = findViewById(R.id.li_donate6);
        li_donate7 = findViewById(R.id.li_donate7);
        li_donate8 = findViewById(R.id.li_donate8);
        li_donate9 = findViewById(R.id.li_donate9);
        li_huwontree = findViewById(R.id.li_huwontree);

        li_donate10 = findViewById(R.id.li_donate10);
        li_donate11 = findViewById(R.id.li_donate11);
        li_donate12 = findViewById(R.id.li_donate12);
        li_codaqwallet= findViewById(R.id.codaqwallet);
        li_gocodaq = findViewById(R.id.li_gocodaq);
        li_donate14 = findViewById(R.id.li_donate14);
        li_reqbank = findViewById(R.id.li_reqbank);
        li_reqFilbank = findViewById(R.id.li_reqfilbank);
        li_reqcodaqbank = findViewById(R.id.li_reqcodaqbank);
        li_reqoutbank = findViewById(R.id.li_reqoutbank);
        li_reqoutcodaqbank = findViewById(R.id.li_reqoutcodaqbank);
        li_reqoutfil = findViewById(R.id.li_reqoutfil);
        li_gohuobi = findViewById(R.id.li_gohuobi);
        li_runhuobi = findViewById(R.id.li_runhuobi);

        // Looks up the same id as nav_appexitTxt, so both fields point to one view. Its click
        // listener routes into the nav_appexit case.
        txtNavExit = findViewById(R.id.nav_appexit);

        // Every registration passes this activity, so a tap ends up in onClick and is told apart
        // only by the view's id.
        li_stayUpdate.setOnClickListener(this);
        li_notice.setOnClickListener(this);
        li_history.setOnClickListener(this);

        li_donate.setOnClickListener(this);
        li_donate2.setOnClickListener(this);
        li_donate3.setOnClickListener(this);
        li_donate4.setOnClickListener(this);
        li_donate5.setOnClickListener(this);
        li_donate6.setOnClickListener(this);
        li_donate7.setOnClickListener(this);
        li_donate8.setOnClickListener(this);
        li_donate9.setOnClickListener(this);
        li_huwontree.setOnClickListener(this);
        li_donate10.setOnClickListener(this);
        li_donate11.setOnClickListener(this);
        li_donate12.setOnClickListener(this);
        li_codaqwallet.setOnClickListener(this);
        li_gocodaq.setOnClickListener(this);
        li_donate14.setOnClickListener(this);
        li_reqbank.setOnClickListener(this);
        li_reqFilbank.setOnClickListener(this);
        li_reqcodaqbank.setOnClickListener(this);
        li_reqoutbank.setOnClickListener(this);
        li_reqoutcodaqbank.setOnClickListener(this);
        li_reqoutfil.setOnClickListener(this);
        li_gohuobi.setOnClickListener(this);
        li_runhuobi.setOnClickListener(this);
        txtNavExit.setOnClickListener(this);
        // Besides the exit entry, this is the only drawer text view given a listener. It reaches
        // the nav_mytradeitem case.
        nav_mytradeitemTxt.setOnClickListener(this);

        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer);
        img_menu = findViewById(R.id.img_menu);
        txt_HeadTitle = findViewById(R.id.txt_Emergency);
        toolbar = findViewById(R.id.toolbar);
        li_home = findViewById(R.id.li_home);
        li_test = findViewById(R.id.li_test);
        li_medical = findViewById(R.id.li_medical);
        li_kit = findViewById(R.id.li_kit);
        li_report = findViewById(R.id.li_report);
        img_home = findViewById(R.id.img_home);
        img_test = findViewById(R.id.img_test);
        img_medical = findViewById(R.id.img_medical);
        img_kit = findViewById(R.id.img_kit);
        img_report = findViewById(R.id.img_report);
        txt_home = findViewById(R.id.txt_home);
        txt_test = findViewById(R.id.txt_test);
        txt_medical = findViewById(R.id.txt_medical);
        txt_kit = findViewById(R.id.txt_kit);
        txt_report = findViewById(R.id.txt_report);
        TitleFrame= findViewById(R.id.title_frame);

        // The menu icon toggles the drawer: it closes the drawer when it is open and opens it
        // otherwise. Because the state is checked on each tap, repeated taps alternate.
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawerLayout.isDrawerOpen(navigationView)){
                    //                                  닫아라
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    //                                  열어라
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });
        // setStatusBarColor exists only from API 21. The drawing flag must be set and the
        // translucent flag cleared for the chosen color to actually paint the status bar.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_color));
        }
        // The title frame starts hidden because the first screen is home. Drawer routes to other
        // screens make it visible again, and the home routes hide it.
        TitleFrame.setVisibility(View.GONE);

        li_home.setOnClickListener(this);
        li_test.setOnClickListener(this);
        li_medical.setOnClickListener(this);
        li_kit.setOnClickListener(this);
        li_report.setOnClickListener(this);
        // Instantiated eagerly, so navigating between menu entries never rebuilds these objects,
        // and each fragment keeps whatever fields it holds between visits.
        fragment_Home = new HomeFragment();
        fragment_Notice  = new NoticeListFragment();
        fragment_BuyItem  = new BuyItemFragment();
        fragment_SellItem = new SellItemFragment();
        fragment_BuyPreItem = new BuyPreItemFragment();
        fragment_MyItem = new MyItemFragment();
        fragment_MyMatchItem = new MyMatchItemFragment();
        fragment_MySudang = new MySudangFragment();
        fragment_CodaqList = new CodaqListFragment();
        // fragment_CoalList and fragment_MineList are separate CoalListFragment objects, so the two
        // menu entries never share one instance.
        fragment_CoalList = new CoalListFragment();
        fragment_MineList = new CoalListFragment();
        fragment_ChuTree = new ChuTreeViewFragment();
        fragment_HuWonTree = new HuwonTreeViewFragment();
        fragment_SendCodaq = new SendCodaqFragment();
        fragment_SendCoal = new SendCoalFragment();
        fragment_EditMem = new EditMemFragment();
        fragment_Wallet = new WalletFragment();
        fragment_ViewPager3 = new ViewPager3Fragment();
        fragment_ReqBank = new ReqETHListFragment();
        fragment_ReqFilBank = new ReqFILListFragment();
        fragment_ReqCodaqBank = new ReqCodaqListFragment();
        fragment_ReqOutBank = new ReqOutBankListFragment();
        fragment_ReqOutCodaqBank = new ReqOutCodaqBankListFragment();
        fragment_ReqOutFil = new ReqOutFilListFragment();


        // Passing false keeps the initial home screen off the back stack, so it becomes the root.
        // For example, opening notices pushes one entry, and Back pops straight to this home
        // fragment; Back on home itself leaves the activity.
        loadFragment(fragment_Home, false);

        // Matches the highlighted state that the li_home case sets, so the bottom bar starts with
        // the home tab marked red.
        img_home.setImageResource(R.drawable.ic_home_red);
        txt_home.setTextColor(Color.parseColor("#df3030"));

        /** 메인 화면 상태 Text 나타내기 */
        HeadTitle = findViewById(R.id.txtMain);
        // Joins the ID and name with a colon. For example, an ID "user1" and name "Name" show as
        // "user1:Name".
        HeadTitle.setText(mUrID+":"+CurName);

        SubTitle = findViewById(R.id.txtSub);
        // Builds "보유:" plus the balance plus the price_unit_e string. For example, a balance of
        // "100" shows 100 between the prefix and the unit. UpdateRemPrice rebuilds this same
        // format.
        SubTitle.setText("보유:"+CurCodaq+getString(R.string.price_unit_e));

        SubTitle2 = findViewById(R.id.txtSub2);
        // The second subtitle is cleared and is not set again in the shown code.
        SubTitle2.setText("");
    }

    @Override
    public void onClick(View v) {
        // Routes every registered view by its id. An id with no case simply does nothing.
        switch (v.getId()) {
            case R.id.nav_appexit:
            // Shows the title frame and closes the drawer before asking for confirmation. The app
            // only ends if YES is chosen in AlarmYNProcMsg.
            TitleFrame.setVisibility(View.VISIBLE);
            drawerLayout.closeDrawer(navigationView);
            AlarmYNProcMsg("앱을 종료하시겠습니까?");
            break;
            // The wallet row delegates to CallMyWallet, which also closes the drawer itself.
            case R.id.codaqwallet:
                CallMyWallet();
                break;

            // Each bottom-tab case resets all five icons and labels, so exactly one tab is
            // highlighted: red (#df3030) for the chosen tab, gray (#9d9c9e) for the others. The
            // tab cases only restyle the bar and load no fragment.
            case R.id.li_home:
                img_home.setImageResource(R.drawable.ic_home_red);
                img_test.setImageResource(R.drawable.ic_cough);
                img_medical.setImageResource(R.drawable.ic_doctor);
                img_kit.setImageResource(R.drawable.ic_kit_gray);
                img_report.setImageResource(R.drawable.ic_clipboard_gray);

                txt_home.setTextColor(Color.parseColor("#df3030"));
                txt_test.setTextColor(Color.parseColor("#9d9c9e"));
                txt_medical.setTextColor(Color.parseColor("#9d9c9e"));
                txt_kit.setTextColor(Color.parseColor("#9d9c9e"));
                txt_report.setTextColor(Color.parseColor("#9d9c9e"));
                li_report.setBackgroundResource(R.drawable.rectangle_red_report_border);

                // Only the home tab hides the header title and makes the toolbar fully
                // transparent: in #00000000 the alpha byte is zero.
                txt_HeadTitle.setVisibility(View.INVISIBLE);
                toolbar.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            // Unlike the home tab, this case does not touch the header title or toolbar, so they
            // keep whatever state the previous route left.
            case R.id.li_test:
                img_home.setImageResource(R.drawable.ic_home_gray);
                img_test.setImageResource(R.drawable.ic_cough_red);
                img_medical.setImageResource(R.drawable.ic_doctor);
                img_kit.setImageResource(R.drawable.ic_kit_gray);
                img_report.setImageResource(R.drawable.ic_clipboard_gray);

                txt_home.setTextColor(Color.parseColor("#9d9c9e"));
                txt_test.setTextColor(Color.parseColor("#df3030"));
                txt_medical.setTextColor(Color.parseColor("#9d9c9e"));
                txt_kit.setTextColor(Color.parseColor("#9d9c9e"));
                txt_report.setTextColor(Color.parseColor("#9d9c9e"));
                li_report.setBackgroundResource(R.drawable.rectangle_red_report_border);

                break;
            case R.id.li_medical:

                img_home.setImageResource(R.drawable.ic_home_gray);
                img_test.setImageResource(R.drawable.ic_cough);
                img_medical.setImageResource(R.drawable.ic_doctor_red);
                img_kit.setImageResource(R.drawable.ic_kit_gray);
                img_report.setImageResource(R.drawable.ic_clipboard_gray);

                txt_home.setTextColor(Color.parseColor("#9d9c9e"));
                txt_test.setTextColor(Color.parseColor("#9d9c9e"));
                txt_medical.setTextColor(Color.parseColor("#df3030"));
                txt_kit.setTextColor(Color.parseColor("#9d9c9e"));
                txt_report.setTextColor(Color.parseColor("#9d9c9e"));
                li_report.setBackgroundResource(R.drawable.rectangle_red_report_border);
                break;
            case R.id.li_kit:
                img_home.setImageResource(R.drawable.ic_home_gray);
                img_test.setImageResource(R.drawable.ic_cough);
                img_medical.setImageResource(R.drawable.ic_doctor);
                img_kit.setImageResource(R.drawable.ic_kit_red);
                img_report.setImageResource(R.drawable.ic_clipboard_gray);

                txt_home.setTextColor(Color.parseColor("#9d9c9e"));
                txt_test.setTextColor(Color.parseColor("#9d9c9e"));
                txt_medical.setTextColor(Color.parseColor("#9d9c9e"));
                txt_kit.setTextColor(Color.parseColor("#df3030"));
                txt_report.setTextColor(Color.parseColor("#9d9c9e"));
                li_report.setBackgroundResource(R.drawable.rectangle_red_report_border);
                // Changes the header text but not its visibility. After the home tab has hidden
                // the header, this new text stays invisible.
                txt_HeadTitle.setText("Emergency Kit");
                break;
            // The report tab marks itself with a white icon and white label over its bordered
            // background, instead of the red used by the other tabs.
            case R.id.li_report:
                img_home.setImageResource(R.drawable.ic_home_gray);
                img_test.setImageResource(R.drawable.ic_cough);
                img_medical.setImageResource(R.drawable.ic_doctor);
                img_kit.setImageResource(R.drawable.ic_kit_gray);
                img_report.setImageResource(R.drawable.ic_clipboard_white);

                txt_home.setTextColor(Color.parseColor("#9d9c9e"));
                txt_test.setTextColor(Color.parseColor("#9d9c9e"));
                txt_medical.setTextColor(Color.parseColor("#9d9c9e"));
                txt_kit.setTextColor(Color.parseColor("#9d9c9e"));
                txt_report.setTextColor(Color.parseColor("#ffffff"));
                li_report.setBackgroundResource(R.drawable.rectangle_red_report_border);
                break;
            // External links leave the app through goUrlPage. The title frame is shown and the
            // drawer closed first, so the screen is in that state on return.
            case R.id.li_gocodaq:
                TitleFrame.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(navigationView);
                goUrlPage("http://exchange.example/");
                break;
            case R.id.li_gohuobi:
                TitleFrame.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(navigationView);
                goUrlPage("https://upbit.com/exchange?code=CRIX.UPBIT.BTC-FIL");
                break;
            case R.id.li_runhuobi:
                TitleFrame.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(navigationView);
                // The market: scheme is handled by an installed store app. If nothing can handle
                // it, startActivity throws ActivityNotFoundException and the https store page is
                // tried instead. A failure of that second call is not caught and propagates.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.dunamu.exchange")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    "com.dunamu.exchange")));
                }
                break;
            // NoticeRun closes the drawer itself as well, because it is also called from outside
            // the drawer.
            case R.id.li_notice:
                drawerLayout.closeDrawer(navigationView);
                NoticeRun();
                break;
            case R.id.li_history:
                drawerLayout.closeDrawer(navigationView);
                BuyStorageRun();
                break;
            case R.id.li_stayUpdate:
                drawerLayout.closeDrawer(navigationView);
                // Returning home from the drawer passes true, unlike onCreate. The home screen is
                // pushed onto the back stack again, so Back from here returns to the previous
                // screen.
                txt_HeadTitle.setText("MY HOME");
                TitleFrame.setVisibility(View.GONE);
                loadFragment(fragment_Home, true);
                break;
            // SellStorage does not close the drawer, so this case closes it right after loading
            // the screen.
            case R.id.li_donate:
                SellStorage();
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate2:
                txt_HeadTitle.setText("스토리지구매예약");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_BuyPreItem, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate3:
                txt_HeadTitle.setText("보유목록");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_MyItem, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            // MatchStorage likewise leaves the drawer open, so it is closed here.
            case R.id.li_donate4:
                MatchStorage();
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.nav_mytradeitem:
                txt_HeadTitle.setText("거래목록");
                TitleFrame.setVisibility(View.VISIBLE);
                // The only route that builds a new fragment on every tap instead of reusing a
                // stored field, so this screen never carries state over from an earlier visit.
                loadFragment(new MyTradeItemFragment(), true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate5:
                txt_HeadTitle.setText("수당관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_MySudang, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            // The title is built from the price_unit_e string followed by a fixed suffix.
            // MyUSDList produces the same text.
            case R.id.li_donate6:
                txt_HeadTitle.setText(getString(R.string.price_unit_e)+"결제내역");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_CodaqList, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate7:
                txt_HeadTitle.setText("코알충전관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_CoalList, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            // Loads fragment_MineList, the second CoalListFragment object. It shares its class
            // with the li_donate7 entry but not its instance.
            case R.id.li_donate8:
                txt_HeadTitle.setText("채굴내역");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_MineList, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate9:
                txt_HeadTitle.setText("추천인계보도");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ChuTree, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_huwontree:
                txt_HeadTitle.setText("후원인계보도");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_HuWonTree, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate10:
                txt_HeadTitle.setText(getString(R.string.price_unit_e)+"보내기");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_SendCodaq, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate11:
                txt_HeadTitle.setText("코알보내기");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_SendCoal, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            case R.id.li_donate12:
                txt_HeadTitle.setText("회원정보관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_EditMem, true);
                drawerLayout.closeDrawer(navigationView);
                break;
            // Opens a document link outside the app, the same way the exchange rows do.
            case R.id.li_donate14:
                TitleFrame.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(navigationView);
                goUrlPage("http://docs.example/filecoin.pdf");
                break;
            // The deposit and withdrawal rows each load their own stored fragment. The matching
            // public methods further down load the same instances with the same titles.
            case R.id.li_reqbank:
                txt_HeadTitle.setText("ETH입금요청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqBank, true);
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.li_reqfilbank:
                txt_HeadTitle.setText("FIL입금요청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqFilBank, true);
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.li_reqcodaqbank:

                txt_HeadTitle.setText("Codaq입금요청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqCodaqBank, true);
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.li_reqoutbank:
                txt_HeadTitle.setText("ETH출금신청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqOutBank, true);
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.li_reqoutcodaqbank:

                txt_HeadTitle.setText("Codaq출금신청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqOutCodaqBank, true);
                drawerLayout.closeDrawer(navigationView);
                break;

                case R.id.li_reqoutfil:
                txt_HeadTitle.setText("Fil출금신청관리");
                TitleFrame.setVisibility(View.VISIBLE);
                loadFragment(fragment_ReqOutFil, true);
                drawerLayout.closeDrawer(navigationView);
                break;

        }
    }

    // 등록된 Fragment 화면에 나타내기
    public void loadFragment(Fragment fragment, boolean isBacked) {
        // Replace removes whatever fragment is in main_frame and adds the given one. When isBacked
        // is true, the transaction is recorded so Back undoes it and restores the earlier
        // fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, fragment);

        if(isBacked){
            fragmentTransaction.addToBackStack(null);
        }
        // commit schedules the transaction rather than running it at once. Calling it after the
        // activity has saved its state throws IllegalStateException.
        fragmentTransaction.commit();
    }
    /**
     * Shows a two-button confirmation whose title is fixed and whose message is the given text. NO
     * has an empty handler, so the dialog just dismisses and nothing else changes.
     */
    private void AlarmYNProcMsg(String str) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(HomeActivity.this);
        alert_confirm.setTitle("앱종료").setMessage(str);
        alert_confirm.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert_confirm.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 'YES'
                System.runFinalizersOnExit(true);
                // Ends the whole process rather than just finishing this activity, so the usual
                // lifecycle teardown callbacks are not run for it.
                System.exit(0);
            }
        });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
    /***************************************************
     * 메뉴 이동 프로시저
     **********************************************************/
    public void MenuOpen() {
        // Opens the drawer without checking its state, unlike the menu icon's toggle.
        drawerLayout.openDrawer(navigationView);
    }
    /***************************************************
     * 메뉴 이동 프로시저
     **********************************************************/
    public void GoMyHome() {
        // Only hides the title frame; the fragment on screen and the header text stay as they are.
        TitleFrame.setVisibility(View.GONE);
    }
    /***************************************************
     * 메뉴 이동 프로시저
     **********************************************************/
    public void MyHomePage() {
        // Loads home with back-stack recording, like the li_stayUpdate row, but sets a different
        // header text.
        txt_HeadTitle.setText("메인화면");
        TitleFrame.setVisibility(View.GONE);
        loadFragment(fragment_Home, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 코달리스트
     **********************************************************/
    public void MyCodaqList() {
        // MyCodaqList and MyUSDList load the same fragment_CodaqList and differ only in header text.
        txt_HeadTitle.setText("코닥리스트");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_CodaqList, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 USD달러 결제내역
     **********************************************************/
    public void MyUSDList() {
        // Same title format as the li_donate6 row, built from the price_unit_e string.
        txt_HeadTitle.setText(getString(R.string.price_unit_e)+"결제내역");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_CodaqList, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 코알충전관리
     **********************************************************/
    public void MyCoalList() {
        // Mirrors the li_donate7 row but leaves the drawer's open state untouched.
        txt_HeadTitle.setText("코알충전관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_CoalList, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 채굴내역
     **********************************************************/
    public void MyMineList() {
        // Loads fragment_MineList, not fragment_CoalList, even though both are CoalListFragment
        // objects.
        txt_HeadTitle.setText("채굴내역");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_MineList, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 FIL 입금요청 관리
     **********************************************************/
    public void FILMyReqBank() {
        // The deposit and withdrawal methods from here to ReqOutCodaqBank each mirror one drawer
        // row, minus the drawer close.
        txt_HeadTitle.setText("FIL입금요청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqFilBank, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 ETH 입금요청 관리
     **********************************************************/
    public void ETHMyReqBank() {
        txt_HeadTitle.setText("ETH입금요청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqBank, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 Codaq 입금요청 관리
     **********************************************************/
    public void CodaqMyReqBank() {
        txt_HeadTitle.setText("Codaq입금요청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqCodaqBank, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 보유목록
     **********************************************************/
    public void MyStorage() {
        txt_HeadTitle.setText("보유목록");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_MyItem, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 FIL출금신청 관리
     **********************************************************/
    public void ReqOutFilBank() {
        // The header text differs in letter case from the li_reqoutfil row's title, although both
        // load fragment_ReqOutFil.
        txt_HeadTitle.setText("FIL출금신청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqOutFil, true);
    }

    /***************************************************
     * 메뉴 이동 프로시저 ETH출금신청 관리
     **********************************************************/
    public void ReqOutBank() {
        txt_HeadTitle.setText("ETH출금신청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqOutBank, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 Codaq출금신청 관리
     **********************************************************/
    public void ReqOutCodaqBank() {
        txt_HeadTitle.setText("Codaq출금신청관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ReqOutCodaqBank, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 스토리지판매예약
     **********************************************************/
    public void SellStorage() {
        // Called by the li_donate row, which then closes the drawer, since this method does not.
        txt_HeadTitle.setText("스토리지판매예약");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_SellItem, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 추천인보도
     **********************************************************/
    public void MyTreeList() {
        // Same title and fragment as the li_donate9 row.
        txt_HeadTitle.setText("추천인계보도");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_ChuTree, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 후원인계보도
     **********************************************************/
    public void MyLinkTreeList() {
        // Same title and fragment as the li_huwontree row.
        txt_HeadTitle.setText("후원인계보도");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_HuWonTree, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 수당관리
     **********************************************************/
    public void SudangList() {
        txt_HeadTitle.setText("수당관리");
        TitleFrame.setVisibility(View.VISIBLE);
        // The same allowance screen as the drawer entry with this title.
        loadFragment(fragment_MySudang, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 매칭목록
     **********************************************************/
    public void MatchStorage() {
        // Called by the li_donate4 row, which closes the drawer afterwards.
        txt_HeadTitle.setText("매칭목록");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_MyMatchItem, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 공지사항
     **********************************************************/
    public void NoticeRun() {
        // Closes the drawer first, so this method leaves the same screen state whether it is
        // called from the drawer or from elsewhere.
        drawerLayout.closeDrawer(navigationView);
        txt_HeadTitle.setText("공지사항");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_Notice, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 패키지구매
     **********************************************************/
    public void BuyStorageRun() {
        // Reached from the li_history row. It loads the purchase list fragment under its own
        // header title.
        drawerLayout.closeDrawer(navigationView);
        txt_HeadTitle.setText("패키지구매");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_BuyItem, true);
    }
    /***************************************************
     * 메뉴 이동 프로시저 MyWallet
     **********************************************************/
    public void CallMyWallet() {
        // Loads the wallet screen, then closes the drawer. The drawer is closed after the fragment
        // transaction has been scheduled.
        txt_HeadTitle.setText("코닥지갑관리");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_Wallet, true);
        drawerLayout.closeDrawer(navigationView);
    }
    /***************************************************
     * 메뉴 이동 프로시저 SendMyPrice
     **********************************************************/
    public void SendMyPrice() {
        // Same title and fragment as the li_donate10 row, but leaves the drawer untouched.
        txt_HeadTitle.setText(getString(R.string.price_unit_e)+"보내기");
        TitleFrame.setVisibility(View.VISIBLE);
        loadFragment(fragment_SendCodaq, true);
    }
    /***************************************************
     * 보유 금액 갱신
     **********************************************************/
    public void UpdateRemPrice(String remPrice) {
        // Updates the local copy, writes it back to HomeApp so later readers of the application
        // object see it, then rebuilds the subtitle. For example, passing "250" shows 250 between
        // the "보유:" prefix and the unit string. The text is displayed as given, without parsing.
        CurCodaq = remPrice;
        HomeApp homeApp = (HomeApp) getApplication();
        homeApp.setCodaq(CurCodaq);
        SubTitle.setText("보유:"+CurCodaq+getString(R.string.price_unit_e));
    }
    public void goUrlPage(String s) {
        // Uri.parse does not validate the string. If no installed app handles the view intent,
        // startActivity throws ActivityNotFoundException, which this method does not catch.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }
}
