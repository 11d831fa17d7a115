/*
 * Shows the user's styles (or a guest's, with uid "0"), each as a description card with a paged
 * strip of its products, then a "you may like" waterfall, and builds a clickable tag cloud from
 * the full style list. initView must run first: it creates the ScrollViewHelper before
 * initContainerLayout, which needs it for the waterfall. It then reads the user's styles directly
 * from DataCenter and requests the first style's products and the full style list. loadData
 * receives replies told apart by what: 0 appends products to the waterfall and 3 fills the three
 * cloud rows. Taps lead to FindStylesActivity, StyleShowActivity, ScrollListActivity or
 * DetailsActivity.
 */
package cn.norbedor.npk.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.ScrollViewHelper;
import cn.norbedor.view.KeywordsFlow;
import cn.norbedor.view.adapter.StylePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyStylesActivity extends BaseActivity {

    /**
     * Bounds in sp of the random tag text size; loadData draws the same range inline with
     * nextInt(9) + 10, giving 10 to 18.
     */
    public static final int TEXT_SIZE_MAX = 18;
    public static final int TEXT_SIZE_MIN = 10;

    private LinearLayout container;// 内容主布局
    /**
     * Builds the waterfall column layout and appends liked products to it; it must exist before
     * initContainerLayout runs.
     */
    private ScrollViewHelper helper;

    /**
     * The three tag-cloud rows filled by loadData: row 1 takes styles 0 to 5, row 3 takes styles 6
     * to 11, and row 2 holds fixed views for index 13, the search tag and index 15.
     */
    private LinearLayout my_styles_cloud1;
    private RelativeLayout my_styles_cloud2;
    private LinearLayout my_styles_cloud3;
    /**
     * Full style list from the what 3 reply; initContainerLayout uses a local of the same name for
     * the user's own styles, which hides this field there.
     */
    private List<Style> styles;

    /**
     * Handles every cloud tag. The search tag carries no Style tag, so it is recognised by its
     * text, which has to stay identical to the string set in loadData; any other tag hands its
     * Style to StyleShowActivity as a Serializable extra.
     */
    private View.OnClickListener cloudTagsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                if (((TextView) v).getText().toString().equals("找到你的Style")) {
                    IntentUtil.start_activity(MyStylesActivity.this, FindStylesActivity.class);
                    defaultFinish();
                } else {
                    Style style = (Style) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("style", style);
                    IntentUtil.go2Activity(MyStylesActivity.this, StyleShowActivity.class,
                            bundle);
                }
            }
        }
    };
    /**
     * Title bar buttons: back only closes this screen, while the right button opens
     * FindStylesActivity and then closes this one through defaultFinish.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_title_left_btn: {
                    finish();
                }
                    break;
                case R.id.main_title_right_btn: {
                    IntentUtil.start_activity(MyStylesActivity.this, FindStylesActivity.class);
                    defaultFinish();
                }
                    break;
            }
        }
    };

    /**
     * Order matters: the helper is created before initContainerLayout because that method asks it
     * for the waterfall layout, and the cloud rows are looked up before getAllStyle so they are in
     * place when the style list is handled.
     */
    protected void initView() {
        setContentView(R.layout.mystyles_layout);
        ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
        titleView.setBackgroundResource(R.drawable.wofengge_zi);
        titleView.setVisibility(View.GONE);
        TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
        main_title_tv.setVisibility(View.VISIBLE);
        main_title_tv.setText("My Style");
        Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
        backBtn.setBackgroundResource(R.drawable.main_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);

        Button rightBtn = (Button) findViewById(R.id.main_title_right_btn);
        rightBtn.setBackgroundResource(R.drawable.newstyle_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(listener);

        helper = new ScrollViewHelper(this);

        // 初始化容器布局
        initContainerLayout();
        my_styles_cloud1 = (LinearLayout) findViewById(R.id.my_styles_cloud1);
        my_styles_cloud2 = (RelativeLayout) findViewById(R.id.my_styles_cloud2);
        my_styles_cloud3 = (LinearLayout) findViewById(R.id.my_styles_cloud3);
        getAllStyle();
    }

    /**
     * Inflates one style card. The eight leading spaces act as a first-line indent for the
     * description. The more link uses this class's own inner OnClickListener, which is why the
     * View listener type is written out in full elsewhere here.
     */
    private LinearLayout initItemLayout(Style style) {
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.mystyles_item_layout, null);
        TextView tv1 = (TextView) ll.findViewById(R.id.mystyle_des_tv1);
        TextView tv2 = (TextView) ll.findViewById(R.id.mystyle_advise_tv1);
        tv1.setText("        " + style.getDescription());
        tv2.setText("穿着建议：" + style.getAdvise());
        TextView moreView = (TextView) ll.findViewById(R.id.mystyle_more_tv1);
        moreView.setOnClickListener(new OnClickListener(style.getName(), style.getAid()));
        return ll;
    }

    /**
     * 初始化容器区域主布局
     */
    private void initContainerLayout() {
        container = (LinearLayout) findViewById(R.id.mystyles_container_layout);
        // uid "0" stands for a guest and is kept unless the app reports a login.
        String uid = "0";
        if (getApp().isLogin()) {
            uid = getApp().getUserInfo().getUid();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) DensityUtil.dp2Px(this, 10);

        List<Style> styles = DataCenter.getInstance().getMyStyles(
                this, uid);
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                LinearLayout ll = initItemLayout(styles.get(i));
                TextView tipView = (TextView) ll.findViewById(R.id.mystyle_tip_tv1);
                TextView nameView = (TextView) ll.findViewById(R.id.mystyle_tv1);
                // The first style in the list is labelled as the main style, every later one as a
                // secondary style.
                if (i == 0) {
                    tipView.setText("主风格：");
                } else {
                    tipView.setText("次风格：");
                }
                nameView.setText("" + styles.get(i).getName());

                initPageView(ll, styles.get(i));
                container.addView(ll, params);
            }
        }
        // Appended after every style card, so the you-may-like header and waterfall always sit
        // below them.
        initContainerItemLayout();
        // Only the first style's products are requested, and only when at least one style exists;
        // loadData adds product replies arriving under what 0 to the waterfall.
        if (styles != null && styles.size() > 0) {
            DataCenter.getInstance().getStyleProducts(this, uid, styles.get(0).getAid(), 3,
                    20, 0);
        }
    }

    /**
     * 加载每一个Item布局的ViewPager
     * 
     * @param ll
     */
    private void initPageView(LinearLayout ll, Style style) {
        ViewPager pager = (ViewPager) ll.findViewById(R.id.style_pager1);
        setAdapter(pager, style.getSharelist());
    }

    private List<View> getStylePageView(List<Product> list) {
        List<View> listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        // Page count is the list size divided by four, rounded up: 10 products give 2 full pages
        // plus 1 for the remainder of 2, so 3 pages.
        int page = list.size() % 4 == 0 ? 0 : 1;
        page += list.size() / 4;
        for (int i = 0; i < page; i++) {
            View ll = mInflater.inflate(R.layout.mystyle_item_layout, null);
            ImageView imageView1 = (ImageView) ll.findViewById(R.id.mystyle_item_iv1);
            ImageView imageView2 = (ImageView) ll.findViewById(R.id.mystyle_item_iv2);
            ImageView imageView3 = (ImageView) ll.findViewById(R.id.mystyle_item_iv3);
            ImageView imageView4 = (ImageView) ll.findViewById(R.id.mystyle_item_iv4);

            // Each slot is filled only when its index exists, so on the last page of 10 products
            // only the first two slots (indexes 8 and 9) get an image and a listener, and the rest
            // keep the layout's default look.
            if (i * 4 < list.size()) {
                String uri = list.get(i * 4).getImg1();
                getApp().getBitmapManager(this).display(imageView1, uri);
                imageView1.setOnClickListener(new OnItemClickListener(list.get(i * 4)));

            }
            if (i * 4 + 1 < list.size()) {
                String uri = list.get(i * 4 + 1).getImg1();
                getApp().getBitmapManager(this).display(imageView2, uri);
                imageView2.setOnClickListener(new OnItemClickListener(list.get(i * 4 + 1)));
            }
            if (i * 4 + 2 < list.size()) {
                String uri = list.get(i * 4 + 2).getImg1();
                getApp().getBitmapManager(this).display(imageView3, uri);
                imageView3.setOnClickListener(new OnItemClickListener(list.get(i * 4 + 2)));
            }
            if (i * 4 + 3 < list.size()) {
                String uri = list.get(i * 4 + 3).getImg1();
                getApp().getBitmapManager(this).display(imageView4, uri);
                imageView4.setOnClickListener(new OnItemClickListener(list.get(i * 4 + 3)));
            }

            listViews.add(ll);
        }

        return listViews;
    }

    private void setAdapter(ViewPager viewPager, List<Product> list) {

        // A null or empty product list leaves the pager untouched, with no adapter set.
        if (list == null || list.size() == 0) {
            return;
        }
        // 得到缓冲的viewPage
        List<View> views = getStylePageView(list);

        // When an adapter is already attached only a change notification is sent; the views built
        // above reach the pager only when a new StylePagerAdapter is created.
        if (viewPager.getAdapter() == null) {

            viewPager.setAdapter(new StylePagerAdapter(views));
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        // 设置当前 item
        viewPager.setCurrentItem(0);
    }

    /**
     * 增加喜欢的商品列表
     * 
     * @param list
     */
    private void addLikeProducts(List<Product> list) {
        helper.addItemToContainer(list, null, null);

    }

    private void getAllStyle() {
        // Asks DataCenter for the whole style list; loadData handles the what 3 reply by building
        // the tag cloud.
        DataCenter.getInstance().getAllStyle(this, 3);
    }

    /**
     * 初始化
     */
    private void initContainerItemLayout() {
        // 你可能喜欢的布局
        LinearLayout tip_like_layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.guess_yourlike_layout, null);
        container.addView(tip_like_layout);
        // 瀑布流布局
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout waterfall_container = new LinearLayout(this);
        waterfall_container.setOrientation(LinearLayout.HORIZONTAL);
        // The helper returns the layout to use, and that result replaces the freshly made
        // horizontal container before it is added.
        waterfall_container = helper.getContainerLayout(waterfall_container);
        container.addView(waterfall_container, params);
    }

    @Override
    protected void resume() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void loadData(int what, Response data) {
        // The base class sees every reply first; this override then branches on what.
        super.loadData(what, data);

        if (what == 0) {
            ProductsResponse response = (ProductsResponse) data;
            // A null response is ignored; otherwise its product list goes straight to the
            // waterfall helper.
            if (response != null) {
                addLikeProducts(response.getData());
            }
        }
        // 加载风格列表
        else if (what == 3) {

            StyleResponse sr = (StyleResponse) data;
            // Without a style list nothing in the cloud changes.
            if (sr == null || sr.getData() == null) {
                return;
            }
            styles = sr.getData();
            int styleSize = styles.size();

            String[] keywords = new String[styleSize];
            for (int i = 0; i < styleSize; i++) {
                keywords[i] = styles.get(i).getName();
                styles.get(i).getAid();
            }

            // Each tag is a sixth of the first value from DensityUtil.getScreenWH, so six tags fit
            // one row: 720 gives 120 px per tag.
            int textWidth = DensityUtil.getScreenWH(this)[0] / 6;
            Random random = new Random();
            // One padding from 5 to 14 is drawn per reply and shared by row 3 and the fixed row 2
            // views.
            int paddinSize = random.nextInt(10) + 5;
            // Indexes 0 to 15 are read below, each only where the list has it.
            for (int i = 0; i < 6 && i < styleSize; i++) {
                TextView tv = new TextView(this);
                // Opaque ARGB colour whose red and green are zero and whose blue is 0 to 80, so
                // tags come out in dark blue-black shades.
                int ranColor = 0xff000000 | random.nextInt(0x51);
                int txtSize = random.nextInt(9) + 10;

                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ranColor);
                tv.setPadding(8, 8, 8, 8);
                tv.setText(styles.get(i).getName());
                // Row 1 sets sp explicitly; row 3 uses the one-argument setTextSize, which also
                // means sp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
                tv.setOnClickListener(cloudTagsListener);
                tv.setTag(styles.get(i));

                // Width, the height of 65 and the padding are plain pixels, not converted from dp.
                tv.setWidth(textWidth);
                tv.setHeight(65);
                my_styles_cloud1.addView(tv);
            }
            // Styles 6 to 11 go to row 3, with the shared random horizontal padding.
            for (int i = 6; i < 12 && i < styleSize; i++) {
                int txtSize = random.nextInt(9) + 10;

                TextView tvLeft = new TextView(this);
                tvLeft.setText(styles.get(i).getName());
                int ranColor = 0xff000000 | random.nextInt(0x51);

                tvLeft.setTextColor(ranColor);
                tvLeft.setPadding(paddinSize, 8, paddinSize, 8);
                tvLeft.setWidth(textWidth);

                tvLeft.setTextSize(txtSize);
                tvLeft.setOnClickListener(cloudTagsListener);
                tvLeft.setTag(styles.get(i));

                tvLeft.setHeight(65);
                tvLeft.setText(styles.get(i).getName());

                my_styles_cloud3.addView(tvLeft);

            }
            for (int i = 13; i < 16; i++) {
                TextView tv = new TextView(this);
                // Index 14 is not a style: it turns the second fixed view into the search tag,
                // shown in black with a wider left padding of 30 px.
                if (i == 14) {
                    TextView searchTag = (TextView) findViewById(R.id.find_stylels_item2);
                    searchTag.setText("找到你的Style");
                    searchTag.setPadding(30, paddinSize, paddinSize, paddinSize);
                    searchTag.setTextColor(getResources().getColor(R.color.black));
                    searchTag.setOnClickListener(cloudTagsListener);
                } else if (i == 13 && i < styleSize) {
                    TextView tvLeft = (TextView) findViewById(R.id.find_stylels_item1);
                    tvLeft.setText(styles.get(i).getName());
                    int ranColor = 0xff000000 | random.nextInt(0x51);

                    tvLeft.setTextColor(ranColor);
                    tvLeft.setPadding(paddinSize, 8, paddinSize, 8);
                    tvLeft.setText(styles.get(i).getName());
                    tvLeft.setOnClickListener(cloudTagsListener);
                    tvLeft.setTag(styles.get(i));
                } else if (i == 15 && i < styleSize) {
                    TextView tvLeft = (TextView) findViewById(R.id.find_stylels_item3);
                    tvLeft.setText(styles.get(i).getName());
                    int ranColor = 0xff000000 | random.nextInt(0x51);
                    tvLeft.setTextColor(ranColor);
                    tvLeft.setPadding(paddinSize, 8, paddinSize, 8);
                    tvLeft.setText(styles.get(i).getName());
                    tvLeft.setOnClickListener(cloudTagsListener);
                    tvLeft.setTag(styles.get(i));

                }
                my_styles_cloud2.addView(tv);
            }
        }

    }

    /**
     * 将数据填充进流标签容器
     * 
     * @param keywordsFlow
     * @param arr
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        // Feeds ten keywords drawn at random with replacement, so one keyword can appear more than
        // once; an empty array makes nextInt throw IllegalArgumentException.
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int ran = random.nextInt(arr.length);
            keywordsFlow.feedKeyword(arr[ran]);
        }
    }

    /**
     * Holds the product behind one pager slot; the clicked view must be an ImageView because
     * onClick casts it for go.
     */
    private class OnItemClickListener implements View.OnClickListener {

        private Product item;

        public OnItemClickListener(Product product) {
            item = product;
        }

        @Override
        public void onClick(View v) {
            go(item, (ImageView) v);
        }

    }

    /**
     * Opens ScrollListActivity with type style, the style's name as title and its aid; its name
     * hides View.OnClickListener inside this class.
     */
    private class OnClickListener implements View.OnClickListener {
        private String name;
        private String aid;

        public OnClickListener(String n, String id) {
            name = n;
            aid = id;
        }

        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            b.putString("type", "style");
            b.putString("title", name);
            b.putString("aid", aid);
            IntentUtil.go2Activity(MyStylesActivity.this, ScrollListActivity.class, b);
        }

    }

    /**
     * Sends the product's share id and image size as strings, and gives the app a bitmap captured
     * from the tapped ImageView before DetailsActivity starts.
     */
    private void go(Product p, ImageView imageView) {
        Bundle bundle = new Bundle();

        bundle.putString("share_id", p.getShare_id());
        bundle.putString("img_width", p.getImg_width());
        bundle.putString("img_height", p.getImg_height());

        getApp().setBitmap(BitmapUtils.getBitmapFromView(imageView));
        IntentUtil
                .go2Activity(MyStylesActivity.this, DetailsActivity.class, bundle);
    }
}
