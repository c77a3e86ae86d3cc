/*
 * Hosts the app's main screen: a ViewPager of four pages (two photo pickers, a filter store and an
 * InRootFragment page) with a bottom nav bar, a sliding cursor line and per-tab header views.
 * onCreate must run initViews, then initAdapters, then bindListeners, because each step uses
 * fields the one before it sets. Albums from AlbumLoader fill the shared items list behind the
 * header dropdown. The selection reported to onAlbumsLoaded fills SelectList, which drives the
 * collage template strip and the pickers' selection limits. An ad click checks login and token
 * freshness before showing the SDK's entry fragment.
 */
package com.netease.loftercam.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lofter.in.sdk.Config;
import com.lofter.in.sdk.LofterInSDK;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.api.account.AccountManager;
import com.netease.loftercam.activity.settings.SettingActivity;
import com.netease.loftercam.adapter.AlbumAdapter;
import com.netease.loftercam.adapter.JigsawTemplateAdapter;
import com.netease.loftercam.adapter.MainPagerAdapter;
import com.netease.loftercam.archive.AdFragment;
import com.netease.loftercam.archive.FilterStoreFragment;
import com.netease.loftercam.archive.InRootFragment;
import com.netease.loftercam.archive.PhotoPickerFragment;
import com.netease.loftercam.archive.PhotoPickerFragment2;
import com.netease.loftercam.callback.JigsawClickListener;
import com.netease.loftercam.callback.LoginStateListener;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.JigsawPosition;
import com.netease.loftercam.entity.UpdateInfo;
import com.netease.loftercam.share.ToastUtils;
import com.netease.loftercam.utils.AlbumLoader;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.JigsawTemplateProvider;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.loftercam.utils.PermissionUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.utils.UpdateInstaller;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.loftercam.widget.LoginPopupWindow;
import com.netease.loftercam.widget.UpdateDialog;
import com.netease.loftercam.widget.WifiDialog;
import com.netease.mobidroid.DATracker;
import com.netease.oauth.URSOauth;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements LoginStateListener only through onAlbumsLoaded below, which receives photo
 * selections, and AdFragment's click callback through onAdClicked.
 */
public class MainActivity extends FragmentActivity implements LoginStateListener, AdFragment.OnAdClickListener {
  private LinearLayout selectImageLayout;
  private LinearLayout collectionsLayout;
  private LinearLayout filterStoreLayout;
  private LinearLayout cameraBtnLayout;
  private ImageView filterStoreIcon;
  private ImageView selectImageIcon;
  private ImageView collectionsIcon;
  private ImageView inPrinterIcon;
  private TextView collectionsTitle;
  private TextView filterStoreTitle;
  private TextView inPrinterTitle;
  private RelativeLayout spinnerLayout;
  private RelativeLayout inPrinterLayout;
  private ImageView settingsIcon;
  private RelativeLayout jigsawLayout;

  private SharedPreferences prefs;
  private ViewPager viewPager;
  private ImageView cursorLine;
  private ImageView newFilterWarning;
  private TextView directoryNameView;
  private TextView jigsawText;
  private RecyclerView jigsawList;

  private JigsawTemplateAdapter jigsawAdapter;
  MainPagerAdapter fragmentPagerAdapter;
  PhotoPickerFragment2 photoPickerFragment2;
  PhotoPickerFragment photoPickerFragment;
  FilterStoreFragment filterStoreFragment;
  InRootFragment inPrinterFragment;

  // model 需要的
  private ArrayList<String> SelectList;
  /**
   * Number of selected photos; it picks the template slot count and becomes the pickers' selection
   * limit.
   */
  private int SlotLength = 0;

  private List<Fragment> fragments;

  /**
   * Application object that supplies the remote filter version and the update info.
   */
  private AppContext mAppContext;
  /**
   * Latest filter version read in updateFilterBadge; it is written to prefs once the store tab is
   * viewed, so the badge stays hidden afterwards.
   */
  private int mVersion;

  /**
   * Album list shared by reference with albumAdapter; it is refilled in place, never reassigned,
   * so the adapter keeps seeing it.
   */
  private List<Album> items = new ArrayList<>();
  private AlbumAdapter albumAdapter;
  /**
   * Index of the tab last highlighted, used as the cursor animation's start; -1 only until
   * updateTabIcons(0) runs in initAdapters.
   */
  private int currentTab = -1;
  private int indicatorWidth;//移动的宽度
  /**
   * Pixel gap between tabs; one tab step for the cursor is indicatorWidth plus this value.
   */
  private float indicatorSpaceWidth;
  private boolean init = false;

  private ListLoadListener listLoadListener; // 监听相册数据变换的回调
  private AlbumSelectListener albumSelectListener; // 监听相册选中状态变化的回调
  private Album selectedAlbum = null;
  /**
   * Passed to the SDK config together with MARKET and the user token in configSdk.
   */
  final int APPID = 0;
  final String MARKET = "loftcam";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    mAppContext = (AppContext) getApplication();

    // Albums load only once storage access is granted; otherwise the request below with code 0 is
    // answered in onRequestPermissionsResult.
    if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      // 已经授予存储权限
      loadAlbums();
    } else {
      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
          0);
    }
    initViews();
    initAdapters();
    bindListeners();
    showPromoDialog();

    StatusBarUtils.applyStatusBar(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Only request code 0, the storage request from onCreate, is handled; other codes fall through
    // without action.
    switch (requestCode) {
      case 0:
        // An empty grantResults array (an interrupted request) counts as a denial and leads to the
        // warning dialog.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // 授予了存储权限
          loadAlbums();
        } else {
          // 拒绝权限申请
          LayoutInflater layoutInflater = LayoutInflater.from(this);
          @SuppressLint("InflateParams")
          View dialogView = layoutInflater.inflate(R.layout.alert_dialog_write_external_storage_authority_warning,
              null);

          // The dialog is shown before its text views are styled; they exist already because they
          // come from the inflated dialogView, not from the dialog window.
          final AlertDialog hintDialog = new AlertDialog.Builder(this, R.style.dialog).create();
          hintDialog.setView(dialogView, 0, 0, 0, 0);
          hintDialog.show();

          TextView storageKnow = (TextView) dialogView.findViewById(R.id.tvStorageKnow);
          FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf",
              (TextView) dialogView.findViewById(R.id.tvStorageAuthorityWarning));
          FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf",
              (TextView) dialogView.findViewById(R.id.tvStorageAuthorityWarning1));
          FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", storageKnow);

          storageKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              hintDialog.dismiss();
            }
          });

          // 弹窗消失时，还要finish掉MainActivity
          hintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              MainActivity.this.finish();
            }
          });
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    DATracker.getInstance().resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with resume() in onResume so the tracker runs only while this screen is in the
    // foreground.
    DATracker.getInstance().close();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to the OAuth helper first so a login started from here can finish,
    // whatever the request code.
    URSOauth.obtain().onActivityResult(requestCode, resultCode, data);

    // A result code of 1 from any launched activity brings the user back to the first picker tab.
    if (1 == resultCode) {
      viewPager.setCurrentItem(0, true);
      updateTabIcons(0);
    }
  }

  @Override
  public void onAlbumsLoaded(SparseArray<ArrayList<String>> sparseArrayOfAlbums) {
    // Keys 0 and 1 hold the two pickers' selections; a missing key is skipped. Example: 2 paths
    // under key 0 and 1 under key 1 give SlotLength 3, template index 2, and both pickers get
    // limit 3.
    SelectList.clear();
    if (sparseArrayOfAlbums.get(0) != null) {
      SelectList.addAll(sparseArrayOfAlbums.get(0));
    }
    if (sparseArrayOfAlbums.get(1) != null) {
      SelectList.addAll(sparseArrayOfAlbums.get(1));
    }

    SlotLength = SelectList.size();

    // With nothing selected the collage hint reappears and both pickers leave multi-select, so a
    // tap opens a photo again instead of selecting it.
    if (SlotLength <= 0) {
      jigsawText.setVisibility(View.VISIBLE);
      // 全部取消选择后退出多选，点按照片重新打开编辑器或作品
      photoPickerFragment2.setMultiSelect(false);
      photoPickerFragment.setSelectMode(false);
    } else {
      jigsawText.setVisibility(View.GONE);
    }

    // Templates are looked up by zero-based slot count; with no selection this index is -1.
    int slotIndex = SlotLength - 1;
    List<JigsawPosition> slotPositions = JigsawTemplateProvider.getInstance(this).getPositions(slotIndex);

    jigsawAdapter.setPositions(slotPositions);
    jigsawAdapter.setImagePaths(SelectList);
    jigsawAdapter.notifyDataSetChanged();
    notifyTabChanged(SlotLength);
  }

  /**
   * Passes the current selection count to both picker fragments, once through each one's own limit
   * setter.
   */
  public void notifyTabChanged(int selectLength) {
    photoPickerFragment2.setSelectLimit(selectLength);

    photoPickerFragment.bindSelectionLimit(selectLength);
  }

  @Override
  public void onAdClicked() {
    // isLoggedIn reloads the account before checking; logged-in users go straight to the SDK entry
    // fragment with the stored token.
    if (!isLoggedIn()) {
      showLoginDialog();
    } else {
      AccountManager.getInstance().loadAccount();
      String token = AccountHolder.getInstance().getToken();
      showInProductFragment(token);
    }
  }

  private boolean isLoggedIn() {
    AccountManager.getInstance().loadAccount(); // 更新帐号信息
    return AccountHolder.getInstance().isLoggedIn();
  }

  private void showLoginDialog() {
    // Dims this window to 40% opacity while the login window is up; the cancel listener restores
    // full opacity.
    setWindowAlpha(0.4f);
    final LoginPopupWindow loginWindow = new LoginPopupWindow(this, android.R.style.Theme);
    loginWindow.show();
    loginWindow.setListener(new LoginPopupWindow.LoginResultListener() {
      @Override
      public void onLoginResult(String token) {
        // The login window is cancelled before the SDK fragment is shown, which also runs the
        // cancel listener and restores the window alpha.
        loginWindow.cancel();
        showInProductFragment(token);
      }
    });
    loginWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        setWindowAlpha(1.0f);
      }
    });
  }

  private void showInProductFragment(String token) {
    // configSdk only configures the SDK when the token is still fresh and toasts otherwise; the
    // check is repeated here to stop before any fragment work.
    configSdk(token);
    if (!isTokenValid()) {
      return;
    }

    // The tag lets a repeat click reuse the fragment already added instead of stacking a second
    // one over in_root_view.
    Fragment inFragment = getSupportFragmentManager().findFragmentByTag("tag_in_product_fragment");

    if (null == inFragment) {
      inFragment = LofterInSDK.getInstance().createEntryFragment();
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.in_root_view, inFragment, "tag_in_product_fragment")
          .commit();
    } else {
      getSupportFragmentManager()
          .beginTransaction()
          .show(inFragment)
          .commit();
    }
  }

  public void setListListener(ListLoadListener listener) {
    listLoadListener = listener;
  }

  /**
   * Registered by a fragment through setListListener; it gets the full album list each time
   * loadAlbums completes.
   */
  public interface ListLoadListener {
    void onListLoaded(List<Album> list);
  }

  public void setSelectListener(AlbumSelectListener listener) {
    albumSelectListener = listener;
  }

  /**
   * Receives the album AlbumLoader reports as selected, passed through unchanged.
   */
  public interface AlbumSelectListener {
    void onAlbumSelected(Album album);
  }

  private void initViews() {
    viewPager = (ViewPager) findViewById(R.id.vpPager);
    selectImageLayout = (LinearLayout) findViewById(R.id.llSelectImage);
    collectionsLayout = (LinearLayout) findViewById(R.id.llCollections);
    filterStoreLayout = (LinearLayout) findViewById(R.id.llFilterStore);
    cameraBtnLayout = (LinearLayout) findViewById(R.id.llCameraBtn);
    newFilterWarning = (ImageView) findViewById(R.id.ivNewFilterWarning);
    cursorLine = (ImageView) findViewById(R.id.ivCursorLine);
    jigsawLayout = (RelativeLayout) findViewById(R.id.rlJigsaw);
    jigsawText = (TextView) findViewById(R.id.rlJigsaw_text);
    // The horizontal list of collage templates, filled from onAlbumsLoaded.
    jigsawList = (RecyclerView) findViewById(R.id.rlJigsaw_list);
    inPrinterLayout = (RelativeLayout) findViewById(R.id.rl_in_printer);

    filterStoreIcon = (ImageView) findViewById(R.id.ivFilterStore);
    selectImageIcon = (ImageView) findViewById(R.id.ivSelectImage);
    collectionsIcon = (ImageView) findViewById(R.id.ivCollections);
    inPrinterIcon = (ImageView) findViewById(R.id.iv_in);
    spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);
    collectionsTitle = (TextView) findViewById(R.id.tvCollectionsTitle);
    filterStoreTitle = (TextView) findViewById(R.id.tvFilterStoreTitle);
    inPrinterTitle = (TextView) findViewById(R.id.tv_in_printer);
    settingsIcon = (ImageView) findViewById(R.id.ivSettings);

    FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", collectionsTitle);
    FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", filterStoreTitle);
    FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", inPrinterTitle);

    directoryNameView = (TextView) findViewById(R.id.tvDirectoryName);
  }

  private void initAdapters() {
    // 初始化各个页面的Fragment
    photoPickerFragment2 = PhotoPickerFragment2.newInstance();
    photoPickerFragment = PhotoPickerFragment.newInstance();
    filterStoreFragment = FilterStoreFragment.newInstance();
    inPrinterFragment = InRootFragment.newInstance();

    fragments = new ArrayList<>();
    fragments.add(photoPickerFragment2);
    fragments.add(photoPickerFragment);
    fragments.add(filterStoreFragment);
    fragments.add(inPrinterFragment);

    // 初始化ViewPager
    fragmentPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(fragmentPagerAdapter);
    viewPager.setCurrentItem(0);
    // With four pages this keeps every page's fragment alive, so the pickers stay ready to receive
    // selection limits and indices.
    viewPager.setOffscreenPageLimit(4);

    SelectList = new ArrayList<>();

    // 初始化拼图模板列表
    jigsawList.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false));
    jigsawList.setHasFixedSize(true);
    jigsawAdapter = new JigsawTemplateAdapter(this);
    jigsawList.setAdapter(jigsawAdapter);

    // 初始化Cursor line
    initCursor();

    // Must run before updateTabIcons(0) because it sets prefs, which updateTabIcons writes to when
    // the store tab is opened.
    updateFilterBadge();
    // 初始化“选取图片”页面标题栏的下拉相册列表
    final RelativeLayout spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);
    FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", directoryNameView);
    initSpinner(spinnerLayout);

    updateTabIcons(0);
  }

  private void initSpinner(final RelativeLayout spinnerLayout) {
    final ImageView arrowView = (ImageView) findViewById(R.id.arrowView);

    final View popupView = LayoutInflater.from(this).inflate(R.layout.spinner_dropdown_items, null);
    // The last argument makes the popup focusable, so touches outside and the back key dismiss it
    // and trigger the arrow's reverse rotation.
    final PopupWindow pw = new PopupWindow(popupView,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        true);
    pw.setBackgroundDrawable(new ColorDrawable(getResources()
        .getColor(R.color.background)));
    pw.setAnimationStyle(R.style.Animation_dropdown);
    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // 相册列表消失时箭头转回
        Animation rotation = AnimationUtils.loadAnimation(MainActivity.this,
            R.anim.arrow_reverse_rotate);
        // Keeps the arrow at the animation's end angle; without it the arrow would snap back once
        // the animation ends.
        rotation.setFillAfter(true);
        arrowView.startAnimation(rotation);
      }
    });

    // items is the list that loadAlbums refills and albumAdapter is told of, so the dropdown reads
    // the album list kept by this activity.
    albumAdapter = new AlbumAdapter(this, items);
    ListView directoryListView = (ListView) popupView.findViewById(R.id.spinner_list);
    directoryListView.setAdapter(albumAdapter);
    directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pw.dismiss();
        // The tapped row's position is used both to read the album and as the index passed to the
        // first picker, so the two lists must be in the same order.
        selectedAlbum = items.get(position);
        directoryNameView.setText(selectedAlbum.getName());

        selectSpinnerItem(position);
      }
    });

    spinnerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The header acts as a toggle: a second tap closes an open dropdown instead of reopening
        // it.
        if (pw.isShowing()) {
          pw.dismiss();
        } else {
          // 将相册列表显示在标题栏下方
          pw.showAsDropDown(spinnerLayout);

          // 相册列表弹出时箭头旋转
          Animation rotation = AnimationUtils.loadAnimation(MainActivity.this,
              R.anim.arrow_rotate);
          rotation.setFillAfter(true);
          arrowView.startAnimation(rotation);
        }
      }
    });
  }

  private void updateFilterBadge() {
    // 获取当前最新的滤镜版本号，如果与本地记录的版本号不同，应当显示小红点
    prefs = getSharedPreferences("com.netease.loftercam.activity", MODE_PRIVATE);
    mVersion = mAppContext.getFilterVersion();
    // 2 is the version assumed when nothing is stored yet; a remote version of 0 also hides the
    // badge. Example: remote 5 and stored 2 show the badge; remote 5 and stored 5 hide it.
    int localVersion = prefs.getInt("VERSION_OF_FILTER_STORE", 2);

    // 显示或隐藏小红点
    if (mVersion == localVersion || mVersion == 0) {
      newFilterWarning.setVisibility(View.INVISIBLE);
    } else {
      newFilterWarning.setVisibility(View.VISIBLE);
    }
  }

  private void bindListeners() {
    // One shared listener serves the nav items and the settings icon, dispatching on view id.
    cameraBtnLayout.setOnClickListener(navClickListener);
    selectImageLayout.setOnClickListener(navClickListener);
    collectionsLayout.setOnClickListener(navClickListener);
    filterStoreLayout.setOnClickListener(navClickListener);
    inPrinterLayout.setOnClickListener(navClickListener);
    settingsIcon.setOnClickListener(navClickListener);

    jigsawAdapter.setClickListener(new JigsawClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // The editor gets the selected paths, their count and the tapped template's list position
        // as the template id.
        Intent i = new Intent(MainActivity.this, SingleModelActivity.class);
        i.putStringArrayListExtra("selected_paths", SelectList);
        i.putExtra("num_of_slots", SlotLength);
        i.putExtra("id_of_template", position);
        startActivity(i);
      }
    });

    // 点击拼图提示开启多选，此后点按照片即选中
    jigsawText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Turns on multi-select in both pickers so later taps select photos rather than open them.
        photoPickerFragment2.setMultiSelect(true);
        photoPickerFragment.setSelectMode(true);
      }
    });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int offsetPixel) {
      }

      @Override
      public void onPageSelected(int position) {
        updateTabTitles(position);

        // Both values equal one tab step, so the cursor moves from step × old tab to step × new
        // tab. Example: from tab 0 to tab 2 it slides from 0 to 2 × (47.25 dp + 7.875 dp) = 110.25
        // dp, converted to pixels.
        float currentIndicatorLeft = indicatorWidth + indicatorSpaceWidth;
        float nextIndicatorLeft = indicatorWidth + indicatorSpaceWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(currentIndicatorLeft * currentTab,
            nextIndicatorLeft * position, 0, 0);
        // Keeps the cursor at the end position; the view itself never moves, so the next animation
        // starts from the step times currentTab.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        cursorLine.startAnimation(translateAnimation);

        // Runs after the animation is built, because this call overwrites currentTab with the new
        // position.
        updateTabIcons(position);
      }
    });
  }

  private View.OnClickListener navClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ivSettings:
          startActivity(new Intent(MainActivity.this, SettingActivity.class));
          DATracker.getInstance().trackEvent("进入设置页面");
          break;
        case R.id.llSelectImage:
          selectTab(0);
          break;
        case R.id.llCollections:
          selectTab(1);
          break;
        case R.id.llFilterStore:
          selectTab(2);
          break;
        case R.id.rl_in_printer:
          selectTab(3);
          break;
        case R.id.llCameraBtn:
          Intent intent = new Intent(MainActivity.this, UseCameraActivity.class);
          startActivity(intent);
          DATracker.getInstance().trackEvent("启动相机次数");
          break;
      }
    }
  };

  /**
   * Nav taps call updateTabIcons here as well as in onPageSelected, which also covers a tap on the
   * tab already shown, where no page change fires.
   */
  private void selectTab(int position) {
    viewPager.setCurrentItem(position, true);
    updateTabIcons(position);
  }

  /**
   * Fades the header views so each tab shows its own: the album dropdown and settings icon on tab
   * 0, and one title each on tabs 1 to 3.
   */
  private void updateTabTitles(int position) {
    switch (position) {
      case 0:
        ViewAnimHelper.hide(MainActivity.this, collectionsTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, filterStoreTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, inPrinterTitle, 200);
        ViewAnimHelper.show(MainActivity.this, spinnerLayout, 200);
        ViewAnimHelper.show(MainActivity.this, settingsIcon, 200);
        break;
      case 1:
        ViewAnimHelper.hide(MainActivity.this, filterStoreTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, spinnerLayout, 200);
        ViewAnimHelper.hide(MainActivity.this, inPrinterTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, settingsIcon, 200);
        ViewAnimHelper.show(MainActivity.this, collectionsTitle, 200);
        break;
      case 2:
        ViewAnimHelper.hide(MainActivity.this, collectionsTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, spinnerLayout, 200);
        ViewAnimHelper.hide(MainActivity.this, inPrinterTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, settingsIcon, 200);
        ViewAnimHelper.show(MainActivity.this, filterStoreTitle, 200);
        break;
      case 3:
        ViewAnimHelper.hide(MainActivity.this, collectionsTitle, 200);
        ViewAnimHelper.hide(MainActivity.this, spinnerLayout, 200);
        ViewAnimHelper.hide(MainActivity.this, settingsIcon, 200);
        ViewAnimHelper.hide(MainActivity.this, filterStoreTitle, 200);
        ViewAnimHelper.show(MainActivity.this, inPrinterTitle, 200);
        break;
      default:
        break;
    }
  }

  private void initCursor() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Cursor width and gap are converted from dp, so the step in onPageSelected is the same
    // physical size on any screen density.
    indicatorWidth = DisplayUtils.dpToPx(this, 47.25f);
    indicatorSpaceWidth = DisplayUtils.dpToPx(this, 7.875f);
    Matrix matrix = new Matrix();
    // Shifts the cursor image right by one gap so it lines up with the first tab.
    matrix.postTranslate(indicatorSpaceWidth, 0);
    cursorLine.setImageMatrix(matrix);
  }

  private void updateTabIcons(int position) {
    currentTab = position;
    // The collage strip belongs to the two photo tabs.
    jigsawLayout.setVisibility(position < 2 ? View.VISIBLE : View.GONE);

    // All icons are reset to their normal images first, then only the active tab's icon is
    // switched to the pressed image.
    selectImageIcon.setImageResource(R.drawable.main_fragment_image_selected);
    collectionsIcon.setImageResource(R.drawable.main_fragment_collections);
    inPrinterIcon.setImageResource(R.drawable.main_fragment_in);

    // A disabled filter store entry keeps its disabled icon and is never shown as pressed.
    if (filterStoreLayout.isEnabled()) {
      filterStoreIcon.setImageResource(R.drawable.main_fragment_filter_store);
    } else {
      filterStoreIcon.setImageResource(R.drawable.icon_main_filter_store_disabled);
    }

    switch (position) {
      case 0:
        selectImageIcon.setImageResource(R.drawable.main_fragment_image_selected_pressed);
        break;
      case 1:
        collectionsIcon.setImageResource(R.drawable.main_fragment_collections_pressed);
        break;
      case 2:
        if (filterStoreLayout.isEnabled()) {
          filterStoreIcon.setImageResource(R.drawable.main_fragment_filter_store_pressed);
        }
        break;
      case 3:
        inPrinterIcon.setImageResource(R.drawable.main_fragment_in_pressed);
        break;
      default:
        break;
    }

    // 正在观看商店界面时，小红点自动隐藏
    if (position == 2 && newFilterWarning.getVisibility() == View.VISIBLE) {
      newFilterWarning.setVisibility(View.INVISIBLE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("VERSION_OF_FILTER_STORE", mVersion);
      editor.apply();
    }
  }

  private void showPromoDialog() {
    final UpdateInfo updateInfo = mAppContext.getUpdateInfo();
    // Nothing is shown when no update info is available or no newer version is reported.
    if (updateInfo != null) {
      if (updateInfo.hasNewVersion()) {
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.show();
        dialog.setMessage(updateInfo.getDescription());

        dialog.setCancelListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();

            // Off Wi-Fi a second dialog asks for confirmation first; on Wi-Fi the download starts
            // at once from the same URL.
            if (!NetworkUtils.isWifiConnected(MainActivity.this)) {
              final WifiDialog wifiDialog = new WifiDialog(MainActivity.this);
              wifiDialog.show();

              wifiDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  wifiDialog.dismiss();
                }
              });

              wifiDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  wifiDialog.dismiss();
                  UpdateInstaller.install(MainActivity.this, updateInfo.getDownloadUrl());
                }
              });
            } else {
              UpdateInstaller.install(MainActivity.this, updateInfo.getDownloadUrl());
            }
          }
        });
      }
    }
  }

  private void loadAlbums() {
    AlbumLoader.loadAlbums(this, new AlbumLoader.AlbumCallback() {
      @Override
      public void onAlbumsLoaded(List<Album> albums, Album selectedAlbum) {
        // The album list and dropdown are refilled only when a list listener is registered; the
        // selected album is reported separately to its own listener.
        if (MainActivity.this.listLoadListener != null) {
          items.clear();
          items.addAll(albums);
          albumAdapter.notifyDataSetChanged();
          MainActivity.this.listLoadListener.onListLoaded(albums);
        }

        if (MainActivity.this.albumSelectListener != null) {
          MainActivity.this.albumSelectListener.onAlbumSelected(selectedAlbum);
        }
      }
    });
  }

  private void selectSpinnerItem(int position) {
    if (photoPickerFragment2 != null) {
      photoPickerFragment2.setCurrentIndex(position);
    }
  }

  private void setWindowAlpha(float alpha) {
    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    windowParams.alpha = alpha;
    getWindow().setAttributes(windowParams);
  }

  private void configSdk(String token) {
    if (isTokenValid()) {
      LofterInSDK.getInstance()
          .setConfig(Config.newConfig().setAppId(APPID).setUserToken(token).setMarket(MARKET));
    } else {
      ToastUtils.show(this, "token过期,请重新登录");
    }
  }

  // 距离token过期不足30分钟时视为已过期
  private boolean isTokenValid() {
    // Example: a token expiring in 20 minutes fails, since now must be before the expiry time
    // minus 1,800,000 ms.
    return (new Date().getTime() < (AccountHolder.getInstance().getTokenExpireTime() - 1000 * 60 * 30));
  }

  @Override
  public void onBackPressed() {
    // Finishing before the default handling ends this activity on back even when the fragment
    // manager has entries to pop.
    finish();
    super.onBackPressed();
  }
}
