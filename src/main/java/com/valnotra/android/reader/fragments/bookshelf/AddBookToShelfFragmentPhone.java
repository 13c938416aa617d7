/*
 * Lets the user browse device storage and pick book files to add to the shelf. Browsing starts in
 * a download directory, falls back to external storage and then to the system root, and each
 * listing is sorted and shown in a list. Tapping a directory enters it and tapping the parent
 * entry moves up. Tapping an unselected file marks it, posts a CopyLocalBookEvent on the bus, and
 * remembers its path so it stays marked when a listing is rebuilt.
 */
package com.valnotra.android.reader.fragments.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnotra.android.reader.Constants;
import com.valnotra.android.reader.R;
import com.valnotra.android.reader.activities.HomeActivity_;
import com.valnotra.android.reader.adapters.BookFilesListAdapter;
import com.valnotra.android.reader.bus.BusProvider;
import com.valnotra.android.reader.bus.events.CopyLocalBookEvent;
import com.valnotra.android.reader.utils.ValnotraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddBookToShelfFragmentPhone extends Fragment {

    private static final String TAG = AddBookToShelfFragmentPhone.class.getSimpleName();
    private View thisView;
    private String currentDirectory;
    private BookFilesListAdapter filesListAdapter;
    private ListView filesListView;
    private ArrayList<BookFilesListAdapter.BookFileInfo> filesList;
    /**
     * Holds the full paths of files already picked in this fragment; they are used to mark those
     * files again after each directory change.
     */
    private ArrayList<String> addedFilesList;

    public static AddBookToShelfFragmentPhone newInstance() {
        AddBookToShelfFragmentPhone fragment = new AddBookToShelfFragmentPhone();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        thisView =  inflater.inflate(R.layout.fragment_add_book_to_shelf, null);
        return thisView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addedFilesList = new ArrayList<String>();

        filesListView = (ListView)thisView.findViewById(R.id.files_listview);
        filesListView.setOnItemClickListener(onItemClickListener);

        currentDirectory = new String(Constants.downloadDirectory);

        // The fallback paths get a trailing slash because entry names are appended straight onto
        // currentDirectory.
        if( !ValnotraUtils.pathExists(currentDirectory) ) {
            currentDirectory = Environment.getExternalStorageDirectory().getPath()+"/";
            if( !ValnotraUtils.pathExists(currentDirectory) ) {
                currentDirectory = Environment.getRootDirectory().getPath()+"/";
            }
        }

        updateListView();
    }

    private void updateListView() {

        filesList = ValnotraUtils.getFilesFromDirectory(currentDirectory);
        // Puts the parent entry first, then directories, then files, with each group sorted by
        // name ignoring case.
        Collections.sort(filesList, new FilesComparator());

        int numFiles = filesList.size();
        String filePath;
        // Marks entries whose full path was picked earlier, so returning to a directory shows past
        // picks.
        for( int i=0; i<numFiles; i++ ){
            filePath = currentDirectory + filesList.get(i).fileName;
            if( addedFilesList.contains(filePath) ) {
                filesList.get(i).select();
            }
        }

        // The adapter is created only once; later listings go to the existing adapter, and the
        // list scrolls back to the top.
        if( filesListAdapter == null ) {
            filesListAdapter = new BookFilesListAdapter(getActivity(), filesList);
            filesListView.setAdapter(filesListAdapter);
        } else {
            this.filesListAdapter.addAll(filesList);
            filesListView.setSelection(0);
        }
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BookFilesListAdapter.BookFileInfo fileInfo = filesList.get(position);

            switch( fileInfo.fileType ) {

                case 0: // file

                    // Already-selected files are ignored, so a second tap does not post another
                    // copy event.
                    if( !fileInfo.isSelected() ) {

                        fileInfo.select();
                        filesListAdapter.notifyDataSetChanged();
                        String filePath = currentDirectory+fileInfo.fileName;

                        File file = new File(filePath);
                        // The event is posted only when the file exists. A missing file instead
                        // shows an error through the home activity, but the entry is still marked
                        // and its path recorded.
                        if (file.exists()) {

                            Activity activity = getActivity();
                            if ((activity != null) && !activity.isFinishing()) {

                                ValnotraUtils.initSettings(activity);
                            }

                            BusProvider.getInstance().post(new CopyLocalBookEvent(filePath));

                        } else {
                            HomeActivity_ activity = (HomeActivity_)getActivity();
                            if( activity != null ){
                                activity.showMessage("Error: File does not exist!");
                            }
                        }

                        if( !addedFilesList.contains(filePath) ) {
                            addedFilesList.add(filePath);
                        }
                    }

                    return;

                case 1: // dir
                    currentDirectory = currentDirectory+fileInfo.fileName+"/";
                    updateListView();
                    return;

                case 2: // parent dir
                    // Moving up is skipped when the current directory has no parent, and the
                    // listing stays unchanged.
                    if( ValnotraUtils.directoryHasParent(currentDirectory) ) {
                        currentDirectory = ValnotraUtils.getParentDirectory(currentDirectory);
                        updateListView();
                    }
                    return;
            }
        }
    };

    class FilesComparator implements Comparator<BookFilesListAdapter.BookFileInfo> {

        private FilesComparator() {
        }

        @Override
        public int compare( BookFilesListAdapter.BookFileInfo fileInfo1, BookFilesListAdapter.BookFileInfo fileInfo2 ) {

            // A higher fileType sorts first, so types 2, 1 and 0 give the parent entry, then
            // directories, then files. Equal types compare names ignoring case, so "b.epub" comes
            // before "C.epub".
            if( fileInfo1.fileType != fileInfo2.fileType ) {
                return (fileInfo1.fileType > fileInfo2.fileType) ? -1 : 1;
            } else {
                return fileInfo1.fileName.compareToIgnoreCase(fileInfo2.fileName);
            }
        }
    }
}
