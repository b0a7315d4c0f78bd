package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.v2.phone.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import v2av.ConfAV;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class ConfRoomActivity extends Activity {
    private SurfaceView mSVAuthor = null;
    // Four fixed player slots, which the surface callbacks assume are all filled.
    public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];
    public ConfAV mConfRoom = null;
    private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String, Object>>();

    public int mCurrentPageNum;
    public String mstrCurrentFileJid;

    // Lock the user list update task waits on between runs
    Object userListViewUpdataTaskLock = new Object();

    /**
     * Tracks creation, destruction and size changes of the player surfaces.
     */
    class SVPlayerCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Every slot in mPlayerViewInfos must hold a PlayerViewInfo with its playerView, or
            // this lookup fails. Only the slot whose surface owns this holder is marked.
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;

                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    // The created flag is written under the slot's own lock, as in surfaceCreated.
                    mPlayerViewInfos[i].lock.lock();
                    mPlayerViewInfos[i].surfaceViewCreated = false;
                    mPlayerViewInfos[i].lock.unlock();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the author surface above the player surfaces each time one of them is created.
            if(mSVAuthor != null){
                mSVAuthor.setZOrderMediaOverlay(true);
            }
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;
                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    mPlayerViewInfos[i].lock.lock();
                    mPlayerViewInfos[i].surfaceViewCreated = true;
                    mPlayerViewInfos[i].lock.unlock();
                }
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;
                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    // A slot with no usedMMID has nothing to resize, so its size change is
                    // ignored.
                    if (mPlayerViewInfos[i].usedMMID != null) {
                        mConfRoom.SetPlayViewSizeM(width, height, mPlayerViewInfos[i].usedMMID);
                    }
                }
            }
        }

    }

    class ShareDocListAdapter extends BaseExpandableListAdapter {
        class GroupViewHold {
            TextView title;
            ImageView indicate;
        }

        class ChildViewHold {
            TextView title;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return shareDocListallChildData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHold childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConfRoomActivity.this).inflate(R.layout.meeting_sharedoc_list_item, null);
                childHolder = new ChildViewHold();
                childHolder.title = (TextView) convertView.findViewById(R.id.sharedoc_list_page);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHold) convertView.getTag();
            }

            childHolder.title
                    .setText((CharSequence) shareDocListallChildData.get(
                            groupPosition).get(childPosition).get(
                            "TITLE"));
            if (mstrCurrentFileJid != null) {
                Object jid = shareDocListParentData
                        .get(groupPosition).get("fileJid");
                // Highlight the page currently shown
                if (mstrCurrentFileJid.equals(jid)
                        && mCurrentPageNum == (childPosition + 1)) {
                    // Semi-transparent gray, with alpha 85 of 255.
                    childHolder.title.setBackgroundColor(Color.argb(85, 85, 85,
                            85));
                } else {
                    // Recycled rows may still carry an old highlight, so every other row is reset
                    // to transparent.
                    childHolder.title.setBackgroundColor(0);
                }
            } else {
                childHolder.title.setBackgroundColor(0);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return shareDocListallChildData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return shareDocListParentData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return shareDocListParentData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHold groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConfRoomActivity.this).inflate(R.layout.meeting_sharedoc_list_group, null);
                groupHolder = new GroupViewHold();
                groupHolder.indicate = (ImageView) convertView.findViewById(R.id.indicator);
                groupHolder.title = (TextView) convertView.findViewById(R.id.sharedoc_list_page);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHold) convertView.getTag();
            }

            // The note group has no pages to expand. INVISIBLE, not GONE, keeps its space so the
            // titles stay aligned with the other groups.
            if (shareDocListParentData.get(groupPosition).get("TITLE").toString().equals(ConfRoomActivity.this.getString(R.string.app_note))) {
                groupHolder.indicate.setVisibility(View.INVISIBLE);
            } else {
                groupHolder.indicate.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    groupHolder.indicate.setImageResource(R.drawable.doc_open);
                } else {
                    groupHolder.indicate.setImageResource(R.drawable.doc_close);
                }
            }
            groupHolder.title.setText((CharSequence) shareDocListParentData.get(groupPosition).get("TITLE"));
            return convertView;
        }

        /**
         * Ids are plain positions and change when the lists change.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }


    /**
     * Rebuilds the user list data whenever a start is requested, then waits on the lock.
     */
    class Task extends Thread {
        volatile boolean taskIsRun = false;
        volatile boolean start = false;
        volatile boolean cancel = false;

        public boolean getTaskIsRun() {
            return taskIsRun;
        }

        public void startTask() {
            start = true;
        }

        public void cancelTask() {
            cancel = true;
        }

        @Override
        public void run() {
            while (true) {
                do {
                    if (start) {
                        start = false;
                        taskIsRun = true;
                        handler.obtainMessage(2).sendToTarget();

                        mAllUsersListData = updateListData2();

                        handler.obtainMessage(5).sendToTarget();

                        // A cancel made during the rebuild suppresses only message 3 for this run.
                        // The flag is then cleared so the next run is unaffected.
                        if (!cancel) {
                            handler.obtainMessage(3).sendToTarget();
                        } else
                            cancel = false;
                        taskIsRun = false;
                        // Leaves the inner loop so the outer loop checks start again before
                        // waiting.
                        break;
                    } else {
                        // With no start pending, the thread sleeps on the lock until it is
                        // notified. An interrupt while waiting ends the thread for good.
                        synchronized (userListViewUpdataTaskLock) {
                            try {
                                userListViewUpdataTaskLock.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                } while (true);
            }
        }
    }

    // Each parent map holds "TITLE" and may hold "fileJid".
    List<Map<String, Object>> shareDocListParentData = null;
    // Entry i of this list holds the pages of parent group i, each map with a "TITLE".
    List<List<Map<String, Object>>> shareDocListallChildData = null;

}
