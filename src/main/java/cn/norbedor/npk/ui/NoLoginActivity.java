/*
 * Guest landing screen offering register, login and mobile-login buttons above a pull-to-refresh
 * waterfall of products from collocations fetched with uid "0". initView wires the buttons, hides
 * the return-to-top button and the empty-content image, adds the base class's refresh view to the
 * container and requests page 1 with a page size of 8. loadData turns the what 0 reply into one
 * flat product list for the waterfall, or shows the empty image when there is none. On every
 * resume the screen asks the activity group to switch to MyShowActivity once the app reports a
 * login.
 */
package cn.norbedor.npk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norbedor.npk.App;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.json.CollocateResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseScrollViewActivity;
import cn.norbedor.utils.ArrayUtil;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.WaterFallScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NoLoginActivity extends BaseScrollViewActivity {
    public static final String TAG = "NoLoginActivity";
    private Button nologin_button_zhuce;
    private Button nologin_button_denglu;
    private Button nologin_button_shouji;

    /**
     * Sent with the single request; nothing in this class changes page, so only the first page of
     * 8 is requested.
     */
    private int page = 1;
    private int pagesize = 8;
    private Button main_title_right_btn;
    private ImageView main_return_top;
    private LinearLayout container;
    private ImageView wuneirong_image;

    @Override
    protected void initView() {
        setContentView(R.layout.nologin_layout);
        main_title_right_btn = (Button) findViewById(R.id.main_title_right_btn);
        main_title_right_btn.setOnClickListener(clickListenr);
        nologin_button_zhuce = (Button) findViewById(R.id.nologin_button_zhuce);
        nologin_button_zhuce.setOnClickListener(clickListenr);
        nologin_button_denglu = (Button) findViewById(R.id.nologin_button_denglu);
        nologin_button_denglu.setOnClickListener(clickListenr);
        nologin_button_shouji = (Button) findViewById(R.id.nologin_button_shouji);
        nologin_button_shouji.setOnClickListener(clickListenr);
        container = (LinearLayout) findViewById(R.id.nologin_container_layout);
        main_return_top = (ImageView) findViewById(R.id.main_return_top);
        main_return_top.setOnClickListener(clickListenr);
        // Hidden until the waterfall is scrolled away from the top.
        main_return_top.setVisibility(View.GONE);

        wuneirong_image = (ImageView) findViewById(R.id.wuneirong_image);
        wuneirong_image.setVisibility(View.GONE);

        initContainer();
        getLikeProduct();
    }

    private void initContainer() {
        // The scroll view comes from the base class's getRefreshView and is added before any
        // products are put into it.
        View mainView = getRefreshView();
        container.addView(mainView);
    }

    /**
     * Shared by all the buttons and told apart by view id; register passes show=true as an extra,
     * and return-to-top scrolls the waterfall smoothly back to 0.
     */
    private View.OnClickListener clickListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.nologin_button_zhuce:
                // 跳转注册页面时带上 show=true 参数
                BasicNameValuePair nValuePair = new BasicNameValuePair("show", "true");
                IntentUtil.start_activity(NoLoginActivity.this, RegisterActivity.class,
                        nValuePair);
                break;
            case R.id.nologin_button_denglu:
                openActivity(LoginActivity.class);
                break;
            case R.id.nologin_button_shouji:
                openActivity(MobileLoginActivity.class);
                break;
            case R.id.main_title_left_btn:
                finish();
                break;
            case R.id.main_title_right_btn:
                openActivity(InfoActivity.class);
                break;
            case R.id.main_return_top:
                waterfall_scroll.smoothScrollTo(0, 0);
                break;
            default:
                break;
            }

        }

    };

    private void getLikeProduct() {
        String uid = "0";
        // uid为"0"表示未登录
        DataCenter.getInstance().getCollocotions(this, uid, page, pagesize, 0, false);
    }

    /**
     * 加载数据接口
     * 
     * @param what
     *            判断不同界面
     */
    @Override
    public void loadData(int what, Response data) {
        super.loadData(what, data);

        if (what == 0) {
            CollocateResponse cr = (CollocateResponse) data;
            // A null reply, or one without data, shows the empty-content image and adds nothing.
            if (cr == null || cr.getData() == null) {
                wuneirong_image.setVisibility(View.VISIBLE);
                return;
            } else {
                cr.getData();
                // Every collocation's share list is merged in order, so 3 collocations with 4
                // products each become one list of 12 items for the waterfall.
                List<Product> listPro = new ArrayList<Product>();
                // 将更多collocation中的产品拿出来
                for (int i = 0; i < cr.getData().size(); i++) {
                    listPro.addAll(cr.getData().get(i).getSharelist());
                }
                addItemToContainer(listPro, "0", TYPE.NODATE);
            }
        }
    }

    @Override
    protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(PullToRefreshView moreView) {
        return new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pulling down only ends the refresh state; no new request is made.
                loadCompleted();
            }
        };
    }

    @Override
    protected WaterFallScrollView.OnScrollListener newOnScrollListener(final WaterFallScrollView scrollView) {
        return new WaterFallScrollView.OnScrollListener() {
            public void onScrollUp(int l, int scrollY) {
            }

            public void onScrollDown(int l, int scrollY) {
            }

            @Override
            public void onScroll(int scrollY, boolean scrollUp) {
            }

            @Override
            public void onTop() {
                loadCompleted();
                main_return_top.setVisibility(View.GONE);
            }

            @Override
            public void onBottom() {
            }

            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                ArrayUtil.GetMaxValue(column_height);
                // Return-to-top shows at any nonzero scroll offset and hides at offset 0;
                // loadCompleted is called on every automatic scroll.
                int scrollY = scrollView.getScrollY();
                loadCompleted();
                if (scrollY == 0) {
                    main_return_top.setVisibility(View.GONE);
                } else {
                    main_return_top.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    @Override
    protected void resume() {
        // 已登录则切换到 MyShowActivity
        boolean isLogin = ((App) getApplication()).isLogin();
        if (isLogin) {
            getApp().getActivityGroup().switchActivity("MyShowActivity", MyShowActivity.class);
        }
    }

    @Override
    public void destroy() {
    }
}
