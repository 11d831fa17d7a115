/*
 * Shows the service agreement: a titled header, a back button that closes the screen and the
 * agreement text loaded from a string resource.
 */
package cn.norbedor.npk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.base.BaseActivity;

public class XieYiActivity extends BaseActivity
{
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
            }
        }
    };

    @Override
    protected void initView()
    {
        setContentView(R.layout.xieyi_layout);
        TextView titleView = (TextView)findViewById(R.id.main_title_tv);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("男品库网络服务协议");
        Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
        backBtn.setBackgroundResource(R.drawable.main_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);
        TextView contentView = (TextView)findViewById(R.id.xieyi_tv);
        // The agreement body comes from the xieyi_content string resource rather than from code.
        contentView.setText(getResources().getString(R.string.xieyi_content));
    }

    @Override
    protected void resume() {

    }

    @Override
    public void destroy() {

    }
}
