/*
 * Builds a pull-to-refresh waterfall feed. getRefreshView inflates the refresh view, fixes the
 * column count and width, and creates one vertical LinearLayout per column inside the scroll
 * container. addItemToContainer feeds products through addItem, which may first put a date header
 * into column 0 and then appends each product card to the shortest column. While doing so it
 * tracks each column's pixel height, its item count and a map from position to item. Subclasses
 * supply the refresh listeners and scroll hooks, and reset empties the columns for a new load;
 * getRefreshView must run first because it allocates every array the other methods use.
 */
package cn.norbedor.npk.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.JsonCallBack;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Cache;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.ScrollItem;
import cn.norbedor.npk.entity.json.GroupAdResponse;
import cn.norbedor.npk.ui.ThreadActivity;
import cn.norbedor.utils.ArrayUtil;
import cn.norbedor.utils.DateUtils;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.view.PullToRefreshView;
import cn.norbedor.view.WaterFallScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's advice to use SparseArray instead of the Integer-keyed maps in pin_mark is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class BaseScrollViewActivity extends BaseActivity {
    
    //--------- LIST SCROLL VIEW -----------
    protected int column_count, item_width,// 将那个column分成了几块，每个column所占的宽度是多少
            scroll_height;//scrollVIEW的高度
    
    protected ArrayList<LinearLayout> waterfall_items;//存放着各个column数据
    /**
     * addItem adds each new card to the column that ArrayUtil.GetMinValue picks from these
     * heights, so they must grow by exactly the height added to each column.
     */
    protected int[] column_height;// 对应于每一列的高度
    
    protected PullToRefreshView mPullToRefreshView;
    protected LinearLayout waterfall_container;//在scrollVIEW中的最外层布局
    protected WaterFallScrollView waterfall_scroll;//自定义的ScrollView
    protected String title;
    
    /**
     * One map per column from row index to the ScrollItem placed there; reset swaps in new maps
     * rather than clearing the old ones.
     */
    protected HashMap<Integer, ScrollItem>[] pin_mark = null;
    
    /**
     * lineIndex and bottomIndex start at -1 so that the first item in a column is stored at index
     * 0.
     */
    protected int[] lineIndex, bottomIndex, topIndex;// lineIndex为到达的图片的计数，bottomIndex为当前下面计数
    /**
     * Null until a header is shown after reset. In HOME mode only its nullness matters; in DATE
     * mode it holds the last header's day, which is compared with each product's day.
     */
    private String loadTime;
    /**
     * Set on every addItemToContainer call; it chooses which kind of header initDateLayout may
     * add.
     */
    private TYPE type;
    public enum TYPE{
        HOME,DATE,NODATE
    }
    
    @Override
    protected void initView() {
    }
    
    @Override
    protected void resume() {
    }
    
    @Override
    public void destroy() {
    }
    
    /**
     * Subclasses override this to change the number of columns; it runs before
     * initScrollViewValues, so every per-column array and item_width is sized from this value.
     */
    protected void initColumnCount() {
        column_count = 2;
    }
    
    /**
     * Restores the state of a first load: a null loadTime lets the next HOME batch show its header
     * again, and the indexes go back to -1. It reuses the column layouts from initContainerLayout,
     * so column_count must not change after getRefreshView.
     */
    protected void reset(){
        loadTime = null;
        for (int i = 0; i < column_count; i++) {
            lineIndex[i] = -1;
            bottomIndex[i] = -1;
            pin_mark[i] = new HashMap<Integer, ScrollItem>();
            waterfall_items.get(i).removeAllViews();
            column_height[i] = 0;
        }
        mPullToRefreshView.setPullLoadEnable(true);
    }
    
    public View getRefreshView(){
        // Inflated with a null parent, so the caller must attach the returned view itself.
        mPullToRefreshView = (PullToRefreshView) LayoutInflater.from(this).inflate(R.layout.pulltorefreshview, null);
        mPullToRefreshView.setOnHeaderRefreshListener(newOnHeaderRefreshListener(mPullToRefreshView));
        mPullToRefreshView.setOnFooterRefreshListener(newOnFooterRefreshListener(mPullToRefreshView));
        // Order matters: the column count sizes the arrays, and initScrollLayout creates
        // waterfall_items before initContainerLayout fills it.
        initColumnCount();
        initScrollViewValues();
        initScrollLayout(mPullToRefreshView);
        initContainerLayout();
        return mPullToRefreshView;
    }
    
    private void initScrollViewValues() {
        // Integer division drops the remainder, e.g. a first value of 1081 from getScreenWH with 2
        // columns gives 540 px per column.
        item_width = DensityUtil.getScreenWH(this)[0] / column_count;
        pin_mark = new HashMap[column_count];
        column_height = new int[column_count];
        lineIndex = new int[column_count];
        bottomIndex = new int[column_count];
        topIndex = new int[column_count];
        for (int i = 0; i < column_count; i++) {
            lineIndex[i] = -1;
            bottomIndex[i] = -1;
            pin_mark[i] = new HashMap<Integer, ScrollItem>();
        }
    }
    
    private void initScrollLayout(View view) {
        waterfall_scroll = (WaterFallScrollView) view.findViewById(R.id.main_waterfall_scroll_view);
        waterfall_container = (LinearLayout) view.findViewById(R.id.main_container);
        waterfall_scroll.initView();
        waterfall_scroll.setOnScrollListener(newOnScrollListener(waterfall_scroll));
        waterfall_items = new ArrayList<LinearLayout>();
    }
    
    private void initContainerLayout() {
        // Outer columns get double padding on their outer edge, so the screen edges match the gap
        // where two inner paddings meet; e.g. margin 4 with 2 columns gives paddings 8/4 and 4/8.
        // With one column only the first branch runs, so its right padding stays single.
        int margin =  (int) getResources().getDimension(R.dimen.waterscrollview_item_margin);
        for (int i = 0; i < column_count; i++) {
            LinearLayout itemLayout = new LinearLayout(this);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
            int left = margin,right =margin;
            if(i == 0){
                left = margin*2;
            }else if(i == column_count -1){
                right = margin*2;
            }
            itemLayout.setPadding(left, 0, right, 0);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(itemParam);
            waterfall_items.add(itemLayout);
            waterfall_container.addView(itemLayout);
        }
    }
    
    public void addItemToContainer(List<Product> list,String time,TYPE type) {
        // The type is stored before the empty-list check, so it still applies to the next batch.
        this.type = type;
        if (list == null || list.size() == 0) {
            return;
        }
        int pagecount = list.size();
        for (int i = 0; i < pagecount; i++) {
            addItem(list.get(i),time);
        }
    }
    
    /**
     * Headers always go to column 0. HOME adds one per reset, built from the time argument; DATE
     * adds one when isEnoughCount and isNewDate both allow it; NODATE never adds one. The column
     * grows by the header's dimen value, not by its measured height.
     */
    private void initDateLayout(Product product,String time){
        int columnIndex = 0;
        int itemHeight = 0;
        ScrollItem item = null;
        if(type.equals(TYPE.HOME)){
            if(loadTime == null){
                loadTime = time;
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mian_date_layout, null);
                item = new ScrollItem(getApp().getBitmapManager(this),this, null,layout);
                itemHeight = (int) getResources().getDimension(R.dimen.home_date_height);
                initHomeDateView(layout, loadTime);
            }
        }else if(type.equals(TYPE.DATE)){
            // isEnoughCount runs first and updates count on every call; because && short-circuits,
            // isNewDate, and the loadTime update inside it, run only when enough products have
            // passed.
            if(isEnoughCount() && isNewDate(product)){
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.clothes_date_layout, null);
                item = new ScrollItem(getApp().getBitmapManager(this),this, null,layout);
                itemHeight = (int) getResources().getDimension(R.dimen.clothes_date_height);
                initDateView(layout, product);
            }
        }
        if(item != null){
            item.setColumnHeight(column_height[columnIndex]);
            column_height[columnIndex] += itemHeight;
            lineIndex[columnIndex] ++;
            // Lining bottomIndex up with lineIndex makes the next card in column 0 take the slot
            // right after the header.
            bottomIndex[columnIndex] = lineIndex[columnIndex];
            pin_mark[columnIndex].put(lineIndex[columnIndex], item);
            waterfall_items.get(columnIndex).addView(item.getView());
        }
    }

    /**
     * True for the first product after a reset, and whenever DateUtils.getTwoDay gives a positive
     * difference from loadTime, in which case loadTime moves to the product's day; otherwise
     * false, and loadTime is kept.
     */
    private boolean isNewDate(Product product){
        boolean result = true;
        if(loadTime == null){
            loadTime = product.getYmd();
        }else if(DateUtils.getTwoDay(loadTime, product.getYmd())>0){
            loadTime = product.getYmd();
        }else{
            result = false;
        }
        return result;
    }
    private int count = 0;
    /**
     * After a reset, call 1 returns true because loadTime is null and sets count to 0. Calls 2 to
     * 5 raise count to 1..4 and return false, and call 6 returns true and sets it to 0 again, so
     * headers are at least five products apart.
     */
    private boolean isEnoughCount(){
        boolean result = true;
        count ++;
        if(loadTime == null){
            count = 0;
        }else if(count < 5){
            result = false;
        }else{
            count = 0;
        }
        return result;
    }
    
    private void initDateView(LinearLayout layout,Product product) {
        TextView day = (TextView) layout.findViewById(R.id.clothes_date_day_tv);
        TextView week = (TextView) layout.findViewById(R.id.clothes_date_week_tv);
        TextView hour = (TextView) layout.findViewById(R.id.clothes_date_hour_tv);
        day.setText(product.getYmd());
        week.setText(product.getWeekdate());
        hour.setText(product.getHour());
    }
    
    private void initHomeDateView(final LinearLayout layout,String timeStr){
        TextView year = (TextView) layout.findViewById(R.id.home_date_year_tv);
        TextView day = (TextView) layout.findViewById(R.id.home_date_day_tv);
        TextView week = (TextView) layout.findViewById(R.id.home_date_week_tv);
        // timeStr must be milliseconds written as a decimal string, or Long.parseLong throws
        // NumberFormatException. The year part is the text before the last '-' and the day is the
        // text between that '-' and the last space, so the format from getStringDate must contain
        // both.
        String time = DateUtils.getStringDate(Long.parseLong(timeStr));
        String yearStr = time.substring(0, time.lastIndexOf("-"));
        String dayStr = time.substring(time.lastIndexOf("-")+1, time.lastIndexOf(" "));
        String weekStr = DateUtils.getWeekStr(new Date(Long.parseLong(timeStr)));
        year.setText(yearStr);
        day.setText(dayStr);
        week.setText(weekStr);
        final TextView titleView = (TextView) layout.findViewById(R.id.home_date_title);
        final TextView des1View = (TextView) layout.findViewById(R.id.home_date_title_tv1);
        final TextView des2View = (TextView) layout.findViewById(R.id.home_date_title_tv2);
        // The header is filled in asynchronously; until the callback runs, the title fields keep
        // their layout defaults and the header has no click action.
        DataCenter.getInstance().getGroupAd(this, new JsonCallBack<Object>() {
            @Override
            public void doForResult(int flag, final String backJson, String message) {
                final GroupAdResponse response = JsonUtil.read2Object(backJson, GroupAdResponse.class);
                if(response.getData()!= null){
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String fid = response.getData().getFid();
                            Bundle bundle  = new Bundle();
                            bundle.putString("fid", fid);
                            bundle.putString("title", response.getData().getName());
                            bundle.putBoolean("isFollowed", false);
                            openActivity(ThreadActivity.class, bundle);
                        }
                    });
                    titleView.setText(response.getData().getName()+"");
                    String des = response.getData().getDesc();
                    if(!TextUtils.isEmpty(des)){
                        // without a full-width comma, split after the first 6 characters
                        int index =  Math.min(6, des.length());
                        // With a full-width comma, the text before it goes on the first line and
                        // the text after it on the second, and the comma is dropped. Without one,
                        // a four-character text gives index 4 and an empty second line.
                        if(des.contains("，")){
                            index = des.indexOf("，");
                            des2View.setText(des.substring(index+1));
                        }else{
                            des2View.setText(des.substring(index));
                        }
                        des1View.setText(des.substring(0, index));
                    }
                    
                    // Only responses with flag 1001 are cached under the group-ad key with the
                    // current time; other flags still fill the view.
                    if(flag==1001){
                        Cache cache = new Cache();
                        cache.setKey(Api.getKey(Api.SVC_GETGROUPAD));
                        cache.setContent(backJson);
                        cache.setTime(String.valueOf(System.currentTimeMillis()));
                        DataCenter.getInstance().saveCache(BaseScrollViewActivity.this, cache);
                    }
                }
            }
        });
    }
    
    /**
     * The possible header is added first so that its height counts in the shortest-column choice;
     * the card's height is read after initLayoutParams, and its image loads only once it is
     * attached.
     */
    protected void addItem(Product product,String time) {
        initDateLayout(product,time);
        int columnIndex = ArrayUtil.GetMinValue(column_height);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pulltorefreshview_item, null);
        ScrollItem item = new ScrollItem(getApp().getBitmapManager(this), this,product, layout);
        item.setColumnHeight(column_height[columnIndex]);
        item.initLayoutParams(columnIndex,item_width);
        column_height[columnIndex] += item.getHeight();
        lineIndex[columnIndex] ++;
        // Both counters advance together here; each counts every item in the column, header
        // included.
        bottomIndex[columnIndex] ++;
        pin_mark[columnIndex].put(bottomIndex[columnIndex], item);
        waterfall_items.get(columnIndex).addView(item.getView(),item.getView().getLayoutParams());
        pin_mark[columnIndex].get(bottomIndex[columnIndex]).loadImage();
    }
    
    
    
    /**
     * Ends both the header and footer refresh states, whichever one started the load.
     */
    public void loadCompleted(){
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
    }
    
    /**
     * Returns null by default; subclasses override this and the footer factory to load data when
     * the user pulls.
     */
    protected PullToRefreshView.OnHeaderRefreshListener newOnHeaderRefreshListener(final PullToRefreshView mPullToRefreshView){
        return null;
    }
    
    protected PullToRefreshView.OnFooterRefreshListener newOnFooterRefreshListener(final PullToRefreshView mPullToRefreshView){
        return null;   
    }
    
    @Override
    public void showToast(String pMsg) {
        // Every toast also ends the refresh indicators, so an error reported through showToast
        // stops the spinner.
        loadCompleted();
        super.showToast(pMsg);
    }
    
    protected void onScrollToDown(int t){
        
    }
    
    protected void onScrollToTop(int t){
        
    }
    
    /**
     * Called on every auto-scroll with the tallest column's height and the current scroll offset;
     * empty here, so subclasses can compare the two to load the next page.
     */
    protected void aotuLoad(int max ,int scroll){
        
    }
    
    protected WaterFallScrollView.OnScrollListener newOnScrollListener(final WaterFallScrollView waterfall_scroll) {
        return new WaterFallScrollView.OnScrollListener() {
            @Override
            public void onTop() {
                
            }
            
            @Override
            public void onScroll(int t,boolean down) {
                if(down){
                    onScrollToDown(t);
                }else{
                    onScrollToTop(t);
                }
            }
            
            @Override
            public void onBottom() {
                
            }
            
            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                // Stored before the hook runs so that an override can use the scroll view's
                // measured height.
                scroll_height = waterfall_scroll.getMeasuredHeight();
                aotuLoad(ArrayUtil.GetMaxValue(column_height), t);
            }
        };
    }
}
