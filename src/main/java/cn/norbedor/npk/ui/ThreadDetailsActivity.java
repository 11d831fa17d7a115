/*
 * Shows one forum thread (author, time, reply count, title, body text with inline face images,
 * attached pictures) and pages through its replies below it. The first load fills the header and
 * the first page of replies through loadData's what == 0 branch. Each footer pull increments page
 * and appends the next batch through the what == 1 branch. Replies written in ReplyThreadActivity
 * come back through onActivityResult, which reloads everything with refresh set.
 */
package cn.norbedor.npk.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Face;
import cn.norbedor.npk.entity.Theme;
import cn.norbedor.npk.entity.ThemeImage;
import cn.norbedor.npk.entity.ThemeReply;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.ThemeDetailsResponse;
import cn.norbedor.npk.entity.json.ThemeReplyResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.DateUtils;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.L;
import cn.norbedor.view.RefreshFooterView;

import java.util.List;

public class ThreadDetailsActivity extends BaseActivity
{
    /**
     * Page number of the next reply request; reset to 1 whenever thread details arrive and
     * incremented by the footer listener before each getComments call.
     */
    private int page = 1;
    private int pagesize = 10;
    private String tid;
    private String title;
    private ImageView headView;
    private TextView contentTextView;
    private LinearLayout commentsLayout;
    private LinearLayout imageLayout;
    private RefreshFooterView footerView;
    /**
     * Reply total parsed from the thread's post count; initCommentsView compares it with the
     * number of child views to decide whether more pages can exist.
     */
    private int replyCount = 0;
    /**
     * Pixel edge of the square bounds given to every face drawable, set in initView from 35dp.
     */
    private int faceSize;
    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.thread_details_back_btn:
                    finish();
                    break;
                case R.id.thread_details_right_btn:
                    reply(null);
                    break;
            }
        }
    };
    /**
     * Resolves img sources produced by strToSmiley back to face bitmaps, so the source string here
     * is a face sign rather than a URL.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter()
    {
        @Override
        public Drawable getDrawable(String source)
        {
            Drawable drawable = null;
            List<Face> faces = getApp().getFaces();
            // The loop does not stop at the first match, so if two faces share a sign the later
            // one wins; with no match the method returns null.
            for (int i = 0; i < faces.size(); i++)
            {
                // 个性化表情
                if (faces.get(i).getSign().equals(source))
                {
                    drawable = new BitmapDrawable(faces.get(i).getBitmap());
                }
            }
            if (drawable != null)
            {
                drawable.setBounds(0, 0, faceSize, faceSize);
            }
            return drawable;
        }
    };

    @Override
    protected void initView()
    {
        setContentView(R.layout.thread_details_layout);
        Button backBtn = (Button) findViewById(R.id.thread_details_back_btn);
        backBtn.setOnClickListener(listener);
        Button postBtn = (Button) findViewById(R.id.thread_details_right_btn);
        postBtn.setOnClickListener(listener);
        footerView = new RefreshFooterView(this);
        faceSize = (int)DensityUtil.dp2Px(this, 35f);
        footerView.setOnFooterRefreshListener(footerRefreshListener);
        headView = (ImageView) findViewById(R.id.thread_details_head_iv);
        contentTextView = (TextView) findViewById(R.id.thread_details_content_tv);
        commentsLayout = (LinearLayout)findViewById(R.id.details_comments_layout);
        imageLayout = (LinearLayout)findViewById(R.id.thread_deteails_images_layout);
        // Missing extras leave tid and title null, but the details request is still issued as long
        // as an Intent exists.
        if (getIntent() != null)
        {
            if (getIntent().getStringExtra("tid") != null)
            {
                tid = getIntent().getStringExtra("tid");
            }
            if (getIntent().getStringExtra("title") != null)
            {
                title = getIntent().getStringExtra("title");
            }
            ((TextView) findViewById(R.id.main_title_tv)).setText(title);
            getThreadDetails(false);
        }
        getApp().getActivityGroup().isShowMenu(false);
    }

    private void getThreadDetails(boolean refresh)
    {
        // On refresh the stored comments for this thread are deleted in DataCenter before the
        // details request is repeated with refresh true.
        if(refresh)
        {
            DataCenter.getInstance().deleteThemeComments(this, tid);
        }
        DataCenter.getInstance().getThreadDetails(this, tid, pagesize, 0, refresh);
    }

    private void getComments()
    {
        // Fetches reply page number page; the trailing 1 lines up with the what == 1 branch of
        // loadData that appends replies.
        DataCenter.getInstance().getThreadComments(this, tid, page, pagesize, 1);
    }

    @Override
    public void loadData(int what, Response result)
    {
        super.loadData(what, result);
        dimissLoadingDialog();
        // Thread details replace the whole comment list and restart paging, while what == 1 only
        // appends another page.
        if(what == 0)
        {
            page = 1;
            ThemeDetailsResponse response = (ThemeDetailsResponse) result;
            initThreadDetailsView(response.getData());
            initCommentsView(true, response.getData().getPost());
        }
        else if(what == 1)
        {
            ThemeReplyResponse replyResponse = (ThemeReplyResponse) result;
            if(replyResponse != null)
            {
                // The footer is detached before appending so that, if re-added by
                // initCommentsView, it ends up after the new replies.
                commentsLayout.removeView(footerView);
                initCommentsView(false, replyResponse.getData());
            }
            // Called even when replyResponse is null, so the footer never stays in its loading state.
            footerView.onFooterRefreshComplete();
        }
    }

    private void initThreadDetailsView(Theme eTheme)
    {
        User user = eTheme.getUser();
        ((TextView) findViewById(R.id.thread_details_author_tv)).setText(user.getUser_name());
        ((TextView) findViewById(R.id.thread_details_reply_count_tv)).setText(eTheme.getPost_count());
        ((TextView) findViewById(R.id.thread_details_time_tv)).setText(DateUtils.getFormatDate(eTheme.getCreate_time()));
        ((TextView) findViewById(R.id.thread_details_title_tv)).setText(eTheme.getTitle());
        String content = strToSmiley(getContent(eTheme));
        contentTextView.setTextSize(18);
        contentTextView.setText(Html.fromHtml(content, imageGetter, null));
        // Stored for the paging check in initCommentsView.
        replyCount = Integer.parseInt(eTheme.getPost_count());
        //图片
        setImageLayout(imageLayout, eTheme.getImgs());
        getApp().getBitmapManager(this).display(headView, user.getAvatarAdd());
    }

    @Override
    public void showToast(String pMsg)
    {
        super.showToast(pMsg);
        dimissLoadingDialog();
        // Any toast, including one for a failed request, also turns off footer loading so no
        // further page is requested.
        footerView.setPullLoadEnable(false);
    }

    /**
     * Indents each paragraph with six non-breaking spaces: "a\nb" becomes six spaces, "a", a
     * break, six spaces, "b", then a trailing break. Null content becomes "", so strToSmiley never
     * gets null from the thread body.
     */
    private String getContent(Theme theme)
    {
        String s;
        if (theme.getContent() == null)
        {
            s = "";
        }
        else
        {
            String content = theme.getContent().replace("\n", "<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            s = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + content + "<br />";
        }
        return s;
    }

    private void setImageLayout(LinearLayout layout,List<ThemeImage> imgs)
    {
        // Used for both the thread body and each reply's picture row; views from any earlier call
        // are cleared first.
        layout.removeAllViews();

        // Every image added by one call starts from a copy of these params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.thread_details_images_margin);
        // Target width is screen width minus twenty margins; with a 1080px screen and a 10px
        // margin that is 880px.
        int imgWidth = DensityUtil.getScreenWH(this)[0] - margin * 20;
        params.topMargin = margin;
        params.bottomMargin = margin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        if(imgs != null)
        {
            for(int i = 0; i < imgs.size();i++)
            {
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // A fresh copy per image, so setting width and height below touches only this
                // image.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(params);
                L.w(String.valueOf(ThreadDetailsActivity.class) + "设置评论的图片安世高   " + imgs.get(i).getImg_width() + "宽高,," + TextUtils.isEmpty(imgs.get(i).getImg_height()));
                // 只有宽高都存在时才按屏幕宽度等比缩放
                if (!TextUtils.isEmpty(imgs.get(i).getImg_width()) && !TextUtils.isEmpty(imgs.get(i).getImg_height()))
                {
                    L.w(String.valueOf(ThreadDetailsActivity.class) + "设置设置评论的图片 ,,,, ccc ");
                    // Height keeps the source aspect ratio in integer math: a 400x300 image at
                    // width 880 gets 880*300/400 = 660. Without both sizes the image keeps
                    // wrap_content.
                    int imgHeight = imgWidth*Integer.parseInt(imgs.get(i).getImg_height())/Integer.parseInt(imgs.get(i).getImg_width());
                    imgParams.width = imgWidth;
                    imgParams.height = imgHeight;
                }
                L.w(String.valueOf(ThreadDetailsActivity.class) + "设置评论的图片 " + imgs.get(i).getImg());
                getApp().getBitmapManager(this).display(view, imgs.get(i).getImg());
                layout.addView(view,imgParams);
            }
        }
        else
        {
            //没有图片
            layout.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化回复列表
     * @param showAll true 先清空已有回复
     * @param list 回复列表
     */
    private void initCommentsView(boolean showAll,List<ThemeReply> list)
    {
        if (showAll)
        {
            commentsLayout.removeAllViews();
        }
        // An empty or null page adds nothing and leaves the footer state as it was.
        if(list == null || list.size() <= 0)
        {
            return;
        }
        for(int i = 0; i < list.size(); i++)
        {
            View view = initCommentItemView(list.get(i));
            commentsLayout.addView(view);
        }
        // A full page may mean more replies. The footer is added and enabled only while the child
        // count, which includes the footer, is below replyCount + 1: with 15 replies, 10 rows plus
        // footer gives 11 < 16, so paging stays on; with exactly 10 replies, 11 < 11 fails. A
        // short page always disables it.
        if(list.size() == pagesize)
        {
            commentsLayout.addView(footerView);
            footerView.setPullLoadEnable(true);
            boolean enable = commentsLayout.getChildCount() < replyCount + 1;
            footerView.setPullLoadEnable(enable);
        }
        else
        {
            footerView.setPullLoadEnable(false);
        }
    }

    private RefreshFooterView.OnFooterRefreshListener footerRefreshListener = new RefreshFooterView.OnFooterRefreshListener()
    {
        @Override
        public void onFooterRefresh()
        {
            // Page is advanced before the request, so the what == 1 response delivers this new
            // page.
            page += 1;
            getComments();
        }
    };

    /**
     * 初始化单条评论视图
     * @param comment 评论
     * @return view
     */
    private View initCommentItemView(final ThemeReply comment)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.comment_item_layout, null);
        ImageView headView = (ImageView) view.findViewById(R.id.details_info_comment_head_iv);
        TextView nameView = (TextView) view.findViewById(R.id.details_info_comment_nickname_tv);
        TextView contentView = (TextView) view.findViewById(R.id.details_info_comment_content_tv);
        TextView timeView = (TextView) view.findViewById(R.id.details_info_comment_time_tv);
        ImageView atView = (ImageView) view.findViewById(R.id.details_info_comment_at_iv);
        atView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The at icon opens the reply screen with this reply's user name filled in as the
                // name extra.
                reply(comment.getUser_name());
            }
        });
        nameView.setText(comment.getUser().getUser_name());
        String content = strToSmiley(comment.getContent());
        contentView.setText(Html.fromHtml(content, imageGetter, null));
        timeView.setText(DateUtils.getFormatDate(comment.getCreate_time()));
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.thread_deteails_images_layout);
        L.w(String.valueOf(ThreadDetailsActivity.class) + "设置评论的图片 ,这个,到了吗?,,");
        setImageLayout(layout, comment.getImgs());
        getApp().getBitmapManager(this).display(headView, comment.getUser().getAvatarAdd());
        return view;
    }

    @Override
    protected void resume()
    {

    }

    @Override
    public void destroy()
    {

    }

    /**
     * Opens ReplyThreadActivity for thread tid with request code 1; the name extra is added only
     * when replying to a specific user.
     */
    private void reply(String name)
    {
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        if(name != null)
        {
            bundle.putString("name", name);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, ReplyThreadActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void refresh()
    {
        getThreadDetails(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result code is checked: result 1 whose data carries success true reloads the
        // thread and its replies.
        switch (resultCode)
        {
            case 1:
                if (data != null)
                {
                    boolean success = data.getBooleanExtra("success", false);
                    if (success)
                    {
                        refresh();
                    }
                }
                break;
        }
    }
    /**
     * Wraps every occurrence of each face sign in an img tag whose src is the sign itself, which
     * imageGetter then turns into a bitmap; text must be non-null.
     */
    public String strToSmiley(String text)
    {
        List<Face> faces = getApp().getFaces();
        for(int i = 0; i < faces.size(); i++)
        {
            String sign = faces.get(i).getSign();
            text = text.replace(sign, "<img src='" + sign + "' />");
        }
        return text;
    }
}
