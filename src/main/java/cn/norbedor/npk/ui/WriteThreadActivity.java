/*
 * Screen for writing a new thread in the forum given by the fid extra, with a title, body, face
 * picker and one optional picture. Picking a face inserts its sign at the cursor and re-renders
 * the body. The picture path arrives through doWithPath from the photo base class. Sending checks
 * both fields, shrinks any chosen picture into a cache file and posts it with the user's token and
 * uid. A success code of 1 clears stored threads for the forum, sets ThreadActivity.clean and
 * closes the screen.
 */
package cn.norbedor.npk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.FaceWindows;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseTokePhotosActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.view.adapter.FaceAdapter;

import java.io.File;

public class WriteThreadActivity extends BaseTokePhotosActivity
{
    private String fid;
    private EditText contentText;
    private EditText titleEditText;
    public static final String TAG = "WriteThreadActivity";
    private FaceWindows windows;
    private ImageView imageBtn;
    /**
     * Path of the chosen picture, set by doWithPath; null or empty means the thread is posted
     * without a picture.
     */
    private String fileName;
    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.main_title_left_btn:
                    finish();
                    break;
                case R.id.main_title_right_btn:
                    send(fileName);
                    break;
                case R.id.write_thread_btn1:
                    showFaceWindow();
                    break;
                case R.id.write_thread_btn2:
                    showSelectImageDialog("上传图片");
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            FaceAdapter adapter = (FaceAdapter) parent.getAdapter();
            String face = adapter.getFaceSign(position);
            // The sign is inserted at the cursor start, then the whole body is replaced with its
            // face-rendered text, so the cursor is moved to the end of the text rather than after
            // the new face.
            int index = contentText.getSelectionStart();// 获取光标所在位置
            Editable editable = contentText.getText();
            editable.insert(index, face);
            CharSequence text = getApp().strToSmiley(contentText.getText());
            contentText.setText(text);
            contentText.setSelection(text.length());
        }
    };

    @Override
    protected void initView()
    {
        setContentView(R.layout.write_thread_layout);
        ((ImageView)findViewById(R.id.main_title_iv)).setBackgroundResource(R.drawable.post_thread_title);
        TextView main_title_tv = (TextView)findViewById(R.id.main_title_tv);
        main_title_tv.setText("发表帖子");
        main_title_tv.setVisibility(View.VISIBLE);
        Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
        backBtn.setBackgroundResource(R.drawable.main_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);
        Button postBtn = (Button) findViewById(R.id.main_title_right_btn);
        postBtn.setBackgroundResource(R.drawable.post_thread_btn);
        postBtn.setVisibility(View.VISIBLE);
        postBtn.setOnClickListener(listener);
        titleEditText = (EditText)findViewById(R.id.write_thread_title_ev);
        contentText = (EditText)findViewById(R.id.write_thread_content_ev);
        findViewById(R.id.write_thread_btn1).setOnClickListener(listener);
        imageBtn = (ImageView) findViewById(R.id.write_thread_btn2);
        imageBtn.setOnClickListener(listener);
        windows = new FaceWindows(this, itemClickListener);
        if(getIntent() != null)
        {
            if (getIntent().getStringExtra("fid") != null)
            {
                fid = getIntent().getStringExtra("fid");
            }
        }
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
     * Only the post request (what == 0) is handled; the server message is always shown, and code 1
     * is treated as success.
     */
    @Override
    public void loadData(int what, Response result)
    {
        super.loadData(what, result);
        if(what == 0)
        {
            dimissLoadingDialog();
            if(result != null)
            {
                showToast(result.getMsg());
                if(result.getCode() == 1)
                {
                    //发表成功
                    DataCenter.getInstance().deleteThemesByFid(this, fid);
                    ThreadActivity.clean = true;
                    finish();
                }
            }
        }
    }

    private void showFaceWindow()
    {
        windows.show(imageBtn, Gravity.BOTTOM, 0, 0);
    }

    private void send(String filePath)
    {
        String title = titleEditText.getText().toString();
        String content = contentText.getText().toString();
        // A title or body that is empty after toString stops the send with a toast before any file
        // work or request.
        if(TextUtils.isEmpty(title))
        {
            showToast("请输入帖子标题");
            return;
        }
        if(TextUtils.isEmpty(content))
        {
            showToast("请输入帖子内容");
            return;
        }
        String token = getApp().getUserInfo().getToken();
        String uid = getApp().getUserInfo().getUid();
        File file = null;
        if(!TextUtils.isEmpty(filePath))
        {
            // The picture is shrunk and written to temp.jpg in the images cache folder; every send
            // reuses that same path.
            Bitmap bitmap = BitmapUtils.getSmallBitmap(filePath);
            String path = BitmapCommonUtils.getDiskCacheDir(this, "images") + "/temp.jpg";
            file = BitmapUtils.saveBitmap2File(bitmap, path);
        }
        // The trailing 0 lines up with the what == 0 branch of loadData that handles the result.
        Api.create().postThread(this, token, uid, fid, title, content, file, 0);
        showMLoadingDialog();
    }

    @Override
    protected boolean isZoomPhoto()
    {
        // Returning false tells the photo base class not to zoom the picked picture.
        return false;
    }

    @Override
    public void doWithPath(String path)
    {
        // Remembers the path for send and shows the full decoded picture as the picture button's
        // background.
        fileName = path;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
