/*
 * Startup wiring for the main screen, plus an update flow for the app itself. onCreate sets up the
 * shared hardware and Volley helpers, shows the preview fragment and sends a startup JSON request.
 * When that request succeeds, checkVersion looks at the server's version info and at any APK
 * already saved at DOWNLOADDIR plus "measure.apk". It then either installs that file, deletes it,
 * or offers a download. The download's finish callback checks the file's package before opening
 * the system installer, and onDestroy stops any running download before releasing the shared
 * helpers.
 */
package com.solririo.measure;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.Volley;
import com.solririo.measure.datacenter.DataLoadListener;
import com.solririo.measure.datacenter.DataType;
import com.solririo.measure.datacenter.VersionInfo;
import com.solririo.measure.util.FileUtil;
import com.solririo.measure.util.HardWare;
import com.solririo.measure.util.IntentUtil;
import com.solririo.measure.volley.VolleyWrapper;
import com.solririo.view.CommonDialog;

import java.io.File;

public class MainActivity extends Activity implements DownloadJobInfo.DownloadListener,DataLoadListener{
    static String TAG = MainActivity.class.getSimpleName();
    /**
     * The APK path is built by plain concatenation, so this directory string must end with a path
     * separator.
     */
    final String DOWNLOADDIR = FileUtil.getRootEx();
    final String FILENAME = "measure";
    Fragment fragment;
    DownloadJobInfo download;
    VersionInfo versionInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        HardWare.getInstance(getApplicationContext());
        VolleyWrapper.initQueues(this);
        VolleyWrapper.makeJSONRequest(DataType.Startup, new StartupRequest(), this);
        FileUtil.deleteOldFiles(Volley.CACHE_DIR,24*7);//删除1周前的Volley缓存图片文件

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = Fragment.instantiate(this, PreviewFragment.class.getName());
        ft.replace(R.id.main_fl_layout, fragment, "PreviewFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        ft.commit();
	}

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results are forwarded only to the preview fragment added in onCreate, because it is the
        // fragment that starts those requests.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onDestroy() {
	    HelpImageManager.free();
	    if(download!=null){
            download.stopDownload();
        }
	    VolleyWrapper.release();
	    FileUtil.deleteFilesInDir(FileUtil.getTmpDirPath());
	    HardWare.free();
		super.onDestroy();
	}
    @Override
    public void onDataLoading(int dataType) {
    }

    @Override
    public void onDataLoadSucess(int dataType, Object data,Object request) {
        // The startup request's result is cast to StartupInfo, so any other result type throws
        // here.
        versionInfo = ((StartupInfo) data).getVersionInfo();
        checkVersion();
    }

    @Override
    public void onDataLoadFailure(int dataType) {
    }
    
    void checkVersion(){
        // Nothing happens until a startup response has supplied version info.
        if(versionInfo == null) return;
        int res = versionInfo.checkUpdateLevel();
        String path = DOWNLOADDIR + FILENAME+".apk";
        ApplicationInfo info = null;
        if (FileUtil.isFileExist(path)) {
            info = IntentUtil.getApkInfo(this, path);
        }
        // When the update level is 2, a saved APK is deleted and no dialog is shown; any other
        // level goes on to a dialog.
        if(2 == res){
            FileUtil.deleteFile(path);
            return;
        }
        final CommonDialog dlg = new CommonDialog(this);
        // For a forced update, the cancel button is hidden and the dialog cannot be dismissed, so
        // the only way out is the install or download action.
        if(versionInfo.isNeedForceDown()){
            dlg.setNegativeInvisible().setCancelable(false);
        }
        if(info!=null){
            String apkPkgName = info.packageName;
            int verCode = IntentUtil.getVerCode(this, path);
            // A saved file from another package is ignored and left in place, and the download is
            // offered instead.
            if (getPackageName().equals(apkPkgName)) {
                if (verCode > IntentUtil.getCurVerCode(this)) {
                    if (versionInfo.getVersionID().equals(IntentUtil.getCurVerName(this))) {// 本地安装包比当前程序新，且服务器版本号与当前程序版本名相同时，直接安装文件
                        dlg.setContent(versionInfo.getDescription()+"\n点击安装");
                        dlg.setPositiveListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();  
                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.setAction(Intent.ACTION_VIEW);  
                                i.setDataAndType(Uri.fromFile(new File(DOWNLOADDIR + FILENAME+".apk")), "application/vnd.android.package-archive");  
                                startActivity(i);  
                            }}).show();
                        return;
                    }
                    else{//版本不符，先重命名文件再进行文件下载
                        FileUtil.renameFile(path, DOWNLOADDIR + FILENAME + verCode + ".apk");
                    }
                } else if (verCode < IntentUtil.getCurVerCode(this)) {
                    FileUtil.renameFile(path, DOWNLOADDIR + FILENAME + verCode + ".apk");
                }
            }
        }
        dlg.setContent(versionInfo.getDescription()+"\n立即升级");
        dlg.setPositiveListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Any earlier job is stopped before the field is replaced, so that two downloads
                // never write the same file.
                if(download!=null){
                    download.stopDownload();
                }
                download = new DownloadJobInfo(DOWNLOADDIR, FILENAME + ".apk", versionInfo.getDownloadUrl(), versionInfo.getMd5(),MainActivity.this);
                download.setCheckRequestFileSize(true);
                download.startDownload();
                dlg.dismiss();
            }}).show();
    }
    @Override
    public void DownLoadUpdate(DownloadJobInfo job, String url) {
    }

    @Override
    public void DownLoadFinish(DownloadJobInfo job, String url) {
        if(job!=null){
            ApplicationInfo info = IntentUtil.getApkInfo(MainActivity.this, job.getFilePath());
            // If the downloaded file cannot be parsed as an APK, it is deleted and the installer
            // is not opened.
            if(info==null){
                FileUtil.deleteFile(job.getFilePath());
            }else{
                String apkPkgName = info.packageName;
                // A downloaded APK for a different package is deleted rather than installed.
                if(!getPackageName().equals(apkPkgName)){
                    FileUtil.deleteFile(job.getFilePath());
                    return;
                }
                if(versionInfo!=null){
                    String ver = versionInfo.getVersionID();
                    // The server's version ID is saved through Config before the installer opens,
                    // and only when version info is still present.
                    Config.setNewVersion(this, ver);
                }
                Intent i = new Intent();  
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setAction(Intent.ACTION_VIEW);  
                i.setDataAndType(Uri.fromFile(new File(job.getFilePath())), "application/vnd.android.package-archive");  
                startActivity(i);  
            }
        }
    }

    @Override
    public void FileSizeUpdate(DownloadJobInfo job, String url) {
    }

    @Override
    public void DownLoadException(DownloadJobInfo job, String url) {
    }
}
