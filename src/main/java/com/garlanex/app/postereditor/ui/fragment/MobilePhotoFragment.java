/*
 * Lists the device's photo albums once read-storage permission is granted; if it is denied, a
 * toast is shown and the host activity is finished. The album scan and the conversion into
 * ImageFolder entries run on the io scheduler, and the adapter is filled on the main thread. The
 * raw folder-to-images map is kept in albumPhotos, so tapping an album looks up its images by
 * folder key and opens PhotoListActivity with them. PermissionsManager only learns the outcome
 * through onRequestPermissionsResult.
 */
package com.garlanex.app.postereditor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.garlanex.app.R;
import com.garlanex.app.postereditor.ui.activity.PhotoListActivity;
import com.garlanex.app.postereditor.ui.adapter.PhotoBookAdapter;
import com.garlanex.app.postereditor.utils.PhotoReader;
import com.garlanex.app.util.activity.BaseFragment;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.AppContext;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobilePhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "MobilePhotoFragment";

    private View rootView;

    private ListView photoListView;

    private ProgressBar progressBar;

    private PhotoBookAdapter albumAdapter;

    /** 加载的相册图片 */
    private Map<String, List<PhotoReader.ImageFile>> albumPhotos;

    public static MobilePhotoFragment newInstance() {
        MobilePhotoFragment fragment = new MobilePhotoFragment();
        Bundle              bundle   = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The view is cached, so photos are only scanned again when the view is built afresh.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_mobile_photo, null);
            initViews();
        } else {
            removeParent(rootView);
        }
        return rootView;
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_photo_list_progress_bar);
        photoListView = (ListView) rootView.findViewById(R.id.lv_photo_list);
        albumAdapter = new PhotoBookAdapter(getContext());
        photoListView.setAdapter(albumAdapter);
        photoListView.setOnItemClickListener(this);

        // Loading starts from the grant callback, never directly.
        requestPermission();
    }

    /**
     * 读取本地图片需要读取文件的权限，请求文件加读权限
     */
    private void requestPermission() {
        String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                loadPhotos();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(getContext(), R.string.msg_read_image_permission_denied, Toast.LENGTH_SHORT)
                        .show();
                // Denial closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void loadPhotos() {
        // The list stays hidden and the bar stays visible until the result or an error arrives.
        progressBar.setVisibility(View.VISIBLE);
        photoListView.setVisibility(View.GONE);

        // The album scan and the list building run on the io scheduler. Showing the result runs on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, List<PhotoReader.ImageFile>>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, List<PhotoReader.ImageFile>>>
                                     subscriber) {
                loadAlbums(subscriber);
            }

            public void loadAlbums(Subscriber<? super LinkedHashMap<String, List<PhotoReader
                    .ImageFile>>>
                                           subscriber) {
                LinkedHashMap<String, List<PhotoReader.ImageFile>> albums = PhotoReader
                        .getImagesByFolder(AppContext.getContext(), 2);
                // Keeps the map for openAlbum; it is written on the io thread and stays null until
                // the scan completes.
                albumPhotos = albums;
                subscriber.onNext(albums);
            }
        }).subscribeOn(Schedulers.io())  //
                .observeOn(Schedulers.io()) //
                .map(new Func1<LinkedHashMap<String, List<PhotoReader.ImageFile>>,
                                List<PhotoReader.ImageFolder>>() {
                    @Override
                    public List<PhotoReader.ImageFolder> call(LinkedHashMap<String, List<PhotoReader
                            .ImageFile>> albums) {
                        return toAlbumList(albums);
                    }

                    public List<PhotoReader.ImageFolder> toAlbumList(LinkedHashMap<String,
                            List<PhotoReader.ImageFile>> photoAlbums) {
                        List<PhotoReader.ImageFolder> posterAlbums = new ArrayList<>();
                        Context context = AppContext.getContext();

                        // 封装图片文件夹
                        for (String folder : photoAlbums.keySet()) {

                            PhotoReader.ImageFolder posterAlbum = new PhotoReader.ImageFolder();
                            // 相册的文件夹键
                            posterAlbum.cover = folder;

                            // 相册标题
                            String title = folder;
                            int index = title.indexOf('/');
                            if (index >= 0) {
                                title = title.substring(title.lastIndexOf('/') + 1);
                            }
                            if ("all".equals(title)) {
                                posterAlbum.name = context.getString(R.string.text_image_all);
                            } else if ("Camera".equalsIgnoreCase(title)) {
                                posterAlbum.name = context.getString(R.string.text_camera);
                            } else {
                                posterAlbum.name = title;
                            }

                            List<PhotoReader.ImageFile> photos = photoAlbums.get(posterAlbum.cover);
                            // Folders with no photos are left out. A folder's dirPath is the path
                            // of its first photo, and imageCount is its number of photos.
                            if (photos.size() == 0) {
                                continue;
                            }
                            posterAlbum.dirPath = photos.get(0).path;
                            posterAlbum.imageCount = photos.size();
                            posterAlbums.add(posterAlbum);
                        }

                        // 在全部图片列表开头插入占位项
                        List<PhotoReader.ImageFile> albumPhotos = photoAlbums.get("all");
                        if (albumPhotos != null) {
                            albumPhotos.add(0, PhotoReader.CAMERA_FOLDER);
                        }

                        return posterAlbums;
                    }
                }).observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(new Action1<List<PhotoReader.ImageFolder>>() {
                    @Override
                    public void call(List<PhotoReader.ImageFolder> albums) {
                        showAlbums(albums);
                    }

                    public void showAlbums(List<PhotoReader.ImageFolder> photoAlbums) {
                        albumAdapter.setPhotos(photoAlbums);
                        photoListView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        Logger.info(TAG, "load local photos finish, update");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the bar is hidden; the list stays hidden.
                        progressBar.setVisibility(View.GONE);

                        Logger.info(TAG, "load local photos failed: " + throwable);
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // cover holds the folder key set in toAlbumList, which is also the key into albumPhotos.
        PhotoReader.ImageFolder folder = albumAdapter.getPhoto(position);
        openAlbum(folder.cover);
    }

    private void openAlbum(String name) {
        // Taps made before the scan has finished do nothing.
        if (albumPhotos != null) {
            List<PhotoReader.ImageFile> images = albumPhotos.get(name);
            PhotoListActivity.start(getActivity(), images);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to the same PermissionsManager used in requestPermission.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
