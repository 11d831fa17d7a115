/*
 * Lets a subclass get a local image path from the gallery or the camera, optionally passing it
 * through a 1:1 crop to a 100x100 bitmap. showSelectImageDialog starts one of the two pickers, and
 * onActivityResult routes each result by request code. A path goes to the subclass's doWithPath,
 * or, when isZoomPhoto is true, the image goes to the crop activity, whose returned bitmap is
 * saved to the disk cache and passed on as a path. The camera file name is kept in Storage under
 * PATH and read back from there when the camera returns.
 */
package cn.norbedor.npk.ui.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.DateUtils;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.SDCardTools;
import cn.norbedor.utils.Storage;

import java.io.File;

public abstract class BaseTokePhotosActivity extends BaseActivity {

    /**
     * The three request codes 0, 1 and 2 tell apart results from the gallery, the camera and the
     * crop.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = IMAGE_REQUEST_CODE + 1;
    private final int RESULT_REQUEST_CODE = IMAGE_REQUEST_CODE + 2;
    private final String PATH = "IMAGEPATH";
    /**
     * The order of these labels matches cases 0 and 1 in the dialog's click handler.
     */
    private String[] items = new String[] { "相册", "拍照" };
    private String fileName;
    
    
    public void showSelectImageDialog(String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case 0:
                                    selectImage();
                                    break;
                                case 1:
                                    takePhote();
                                    break;
                                default:
                                    break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery, camera or crop never reaches doWithPath; a cancelled camera also
        // leaves its file name in Storage until the next capture overwrites it.
        if (resultCode == RESULT_CANCELED) {  
            return;
        } 
        switch (requestCode) {
        case IMAGE_REQUEST_CODE:// 打开相册
            if(isZoomPhoto()){
                startPhotoZoom(data.getData());
            }else{
                doWithPath(getImagePath(data));
            }
            break;
        case CAMERA_REQUEST_CODE:// 拍照
            FileOperator operator = new FileOperator();
            fileName = Storage.get(BaseTokePhotosActivity.this,PATH);
            String photopath = operator.getCameraPath();
            // An empty stored name means no output file was requested (no SD card), so nothing is
            // passed on; otherwise the stored name is cleared as soon as it is used.
            if (!TextUtils.isEmpty(fileName)) {
                Storage.save(BaseTokePhotosActivity.this, PATH, "");
                if(isZoomPhoto()){
                    File file = new File(photopath + fileName);
                    startPhotoZoom(Uri.fromFile(file));
                }else{
                    photopath = photopath + fileName;  
                    doWithPath(photopath);
                }
            } 
            break;
        case RESULT_REQUEST_CODE:
            // Because return-data was set to true, the crop activity returns the bitmap in the
            // "data" extra; it is recycled once it has been saved.
            if (data != null && data.getExtras()!=null) {
                Bitmap bitmap = data.getExtras().getParcelable("data");
                File file = saveBimap2File(bitmap);
                if (file != null) {
                    doWithPath(file.getPath());
                }else{
                    showToast("获取图片失败");
                }
                if (bitmap != null && !bitmap.isRecycled()){  
                    bitmap.recycle();  
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public abstract void doWithPath(String path);
    
    protected abstract boolean isZoomPhoto();
    
    /**
     * Reads the MediaStore DATA column from the first row for the returned URI; with no intent or
     * URI it returns null, and doWithPath then receives null.
     */
    private String getImagePath(Intent data){
        String picturePath = null;
        if(data!=null && data.getData()!=null){
            Uri originalUri = data.getData(); 
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            picturePath = cursor.getString(column_index);
        }
        return picturePath;
    }
    
    private void selectImage() {
        Intent intent = new Intent();
        // Only PNG images are requested from the picker.
        intent.setType("image/png");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);  
    }

    private void takePhote() {
        // The same time-based name is used for the capture's output file and for the value saved
        // in Storage.
        fileName = "IMG_" + DateUtils.getNowDateString() + ".jpg";
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (SDCardTools.hasSDCard()) {
            FileOperator operator = new FileOperator();
            String path = operator.getCameraPath();
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,fileName)));
            Storage.save(BaseTokePhotosActivity.this, PATH, fileName);
        } else {
            showToast("内存卡不存在");
        }
        // The capture is started even without an SD card; it then has no EXTRA_OUTPUT and no
        // stored name, so onActivityResult ignores its result.
        startActivityForResult(i, CAMERA_REQUEST_CODE);
    }
    
    /**
     * Asks the crop activity for a square selection scaled to 100x100, returned inline as a
     * bitmap.
     */
    public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 100);  
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, RESULT_REQUEST_CODE);  
    } 
	
	/**
	 * Saves the bitmap under the disk cache directory with a time-based name and returns the
	 * result of BitmapUtils.saveBitmap2File; a null result leads to the failure toast.
	 */
	private File saveBimap2File(Bitmap bitmap){
	    String path = BitmapCommonUtils.getDiskCacheDir(this, "");
        String tempName = DateUtils.getNowDateString()+".jpg";
        path = path+"/"+tempName;
        return BitmapUtils.saveBitmap2File(bitmap, path);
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

}
