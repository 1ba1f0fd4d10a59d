/*
 * Shows one contact's details. When the view is created, it builds a list with a header row
 * holding the avatar, name, job summary and star, then loads the contact named by the "server_id"
 * argument. Each load result fills the adapter and the header and refreshes the user in
 * GroupInfoCache. The first result also triggers the star check, and later results reapply the
 * stored star state. The progress bar appears only if loading takes more than 200 ms, and onCreate
 * must run before onViewCreated because the handler and presenter it creates are used there.
 */
package cn.norvavio.work.contact;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.contact.list.ContactDetailAdapter;
import cn.norvavio.work.contact.adapter2.ContactItemInfo;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.database.beans.Job;
import cn.norvavio.work.contact.detail.DetailOperator;
import cn.norvavio.work.contact.loaders.request.FavoriteRequest;
import cn.norvavio.work.contact.loaders.request.UserDetailRequest;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;
import cn.norvavio.work.contact.loaders.request.result.ContactResult;
import cn.norvavio.work.impub.chat.cache.GroupInfoCache;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactDetailFragment extends BaseFragment {

    private ContactDetailAdapter adapter;
    private TextView emptyView;
    private MaterialProgressBarCycle progressBar;
    private Handler handler;
    private View sendMsgStub, sendMsgView;
    private DetailOperator presenter;

    private View headerView;
    private ImageView iconView;
    private ImageView starView;
    private TextView nameView;
    private TextView jobView;
    private Contact contact = null;
    private boolean starred = false;
    private boolean starFetched = false;
    private boolean firstLoad = true;

    LightingColorFilter colorFilter = new LightingColorFilter(0xff000000, 0xFF222226);

    /**
     * Posted 200 ms after a load starts, so a quick response never shows the bar.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Removes the pending show first, so a result that comes back before the 200 ms delay leaves
     * the bar hidden.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(showProgressRunnable);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Only the first job (index 0) is used. A missing title or department nickname becomes "-", so
     * an empty job list gives "-" for both.
     */
    private String buildJobSummary(Contact contact) {
        String departmentName = null;
        String jobTitle = null;
        List<Job> jobs = contact.getJobs();
        int size = 0;
        if (size < jobs.size()) {
            Job job = jobs.get(size);
            departmentName = job.getDepartment().getNickname();
            jobTitle = job.getTitle();
        }
        if (jobTitle == null) {
            jobTitle = "-";
        }
        if (departmentName == null) {
            departmentName = "-";
        }

        String jobSummary = String.format(getString(R.string.contact_detail_job_summary), jobTitle, departmentName);
        return jobSummary;
    }

    private void loadAvatar(ImageView iconView, String name, String avatar) {
        RequestLoader2.getInstance().getImageLoader().load(avatar, name, iconView, R.drawable.contacts_public_user_default_loading_ic);
    }

    /**
     * Flips the star view at once and sends a FavoriteRequest with 0 to add or 1 to remove. The
     * contact's starred flag changes only when the result is ok and has data, and a toast reports
     * either outcome.
     */
    private void toggleStar() {
        boolean addStar = !contact.isStarred();
        starView.setSelected(addStar);

        FavoriteRequest request = new FavoriteRequest(addStar ? 0 : 1, 4, contact.getContactId());
        // A final copy lets the anonymous callback read the chosen direction.
        final boolean addStarCopy = addStar;
        request.addResultCallback(new IResponseCtrl.ResultCallback<ContactResult>() {
            @Override
            public void onResult(ContactResult result) {
                if (result.isOk() && result.hasData()) {
                    contact.setStarred(addStarCopy);
                    ToastUtil.showToastRes(getContext(), addStarCopy ? R.string.contact_add_star_success : R.string.contact_cancel_star_success);
                } else {
                    ToastUtil.showToastRes(getContext(), addStarCopy ? R.string.contact_add_star_error : R.string.contact_cancel_star_error);

                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Queries the star state with operation 2 and the id encoded by ContactIdCodec. The request is
     * tagged with the contact id rather than getRequestTag(). Any result that is not ok or has no
     * data counts as not starred.
     */
    private void loadStarState() {
        FavoriteRequest request = new FavoriteRequest(2, 4, ContactIdCodec.encodeId(4, contact.getContactId()));
        request.setTag(contact.getContactId());
        request.addResultCallback(new IResponseCtrl.ResultCallback<ContactResult>() {
            @Override
            public void onResult(ContactResult result) {
                // Set before refreshStarState runs, so that call takes the no-fetch branch and
                // does not loop back here.
                starFetched = true;
                starred = result.isOk() && result.hasData();
                contact.setStarred(starred);
                refreshStarState();

            }
        });

        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Does nothing until a contact is loaded. If the contact is already starred or the state was
     * fetched, it copies the starred field into the contact. Otherwise it fetches the state, and
     * the callback calls back here with starFetched set to true.
     */
    private void refreshStarState() {
        if (contact != null) {
            starView.setSelected(contact.isStarred());
            if (contact.isStarred() || starFetched) {
                starFetched = true;
                contact.setStarred(starred);
            } else loadStarState();
        }
    }

    private void loadContact() {
        String serverId = getArguments().getString("server_id");
        // Paired with hideProgressRunnable in the callback and with the removals in onDestroy.
        handler.postDelayed(showProgressRunnable, 200);
        final UserDetailRequest request = new UserDetailRequest(serverId, getActivity());
        request.setTag(getRequestTag());
        request.addResultCallback(new IResponseCtrl.ResultCallback<ContactDetailInfoResult>() {
            @Override
            public void onResult(ContactDetailInfoResult result) {


                boolean hasData = result.hasData();

                if (hasData) {
                    adapter.setData(result);
                    Contact contact = result.getContact();
                    // A result without a contact id finishes the host activity and returns early,
                    // which skips hiding the progress bar and the star logic.
                    if (contact.getContactId() == null) {
                        getActivity().finish();
                        return;
                    }
                    // The field is assigned only here, which enables the star touch listener and
                    // refreshStarState.
                    ContactDetailFragment.this.contact = contact;
                    ContactItemInfo item = new ContactItemInfo.Builder().setName(contact.getName())
                            .setAvatar(contact.getPortrait()).setSummary(buildJobSummary(contact)).build();
                    headerView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    jobView.setVisibility(View.VISIBLE);
                    nameView.setText(item.getName());
                    jobView.setText(item.getSummary());
                    loadAvatar(iconView, item.getName(), item.getAvatar());
                    //更新本地缓存，刷新可能存在的名字更改
                    GroupInfoCache.getInstance().notifyUserInfo(new UserInfo(ContactDetailFragment.this.contact.getContactId(), ContactDetailFragment.this.contact.getName(),ContactDetailFragment.this.contact.getPortrait()));

                }

                // INVISIBLE rather than GONE keeps the stub's layout space when there is no data.
                sendMsgStub.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);

                // The bar is hidden when data arrived or when ResultType.isNormal rejects the
                // result type. Otherwise it stays as it is.
                if (hasData || !ResultBase2.ResultType.isNormal(result.getResultType())) {
                    handler.post(hideProgressRunnable);
                }
                // The star state is checked on the first result only. Later results reuse the
                // starred field instead of requesting again.
                if (firstLoad) {
                    refreshStarState();
                    firstLoad = false;
                } else if (ContactDetailFragment.this.contact != null) {
                    ContactDetailFragment.this.contact.setStarred(starred);
                }
            }
        });
        request.addHandler(new IResponseCtrl.ResponseHandler() {
            @Override
            public boolean onNetworkError(RequestBase base) {
                // When request.isFound() is false, the empty view shows the user-invisible text;
                // otherwise it is hidden and cleared.
                if (!request.isFound()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.contact_target_user_invisible);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyView.setText(null);
                }
                return true;
            }
        });

        RequestLoader2.getInstance().addRequest(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runnables posted with post or postDelayed go through dispatchMessage rather than
        // handleMessage, so the weak-reference check covers plain messages only. onDestroy removes
        // the runnables explicitly.
        handler = new DetailHandler(getActivity());
        presenter = new DetailOperator(getActivity(), getArguments().getString("server_id"), getArguments().getString("display_name"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment_detail_sliding, container, false);
    }


    @Override
    public void onDestroy() {
        // Both runnables are removed so that neither touches progressBar after the fragment is
        // gone.
        handler.removeCallbacks(hideProgressRunnable);
        handler.removeCallbacks(showProgressRunnable);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (MaterialProgressBarCycle) view.findViewById(R.id.progress_bar);
        sendMsgStub = view.findViewById(R.id.contact_detail_send_msg_stub);
        sendMsgView = view.findViewById(R.id.contact_detail_send_msg);
        sendMsgView.setOnClickListener(presenter);
        // The send-message button is shown only when CompanySettingsUtils reports isFeatureOne.
        sendMsgView.setVisibility(CompanySettingsUtils.getInstance().isFeatureOne() ? View.VISIBLE : View.GONE);

        adapter = new ContactDetailAdapter(getActivity(), presenter);
        emptyView = (TextView) view.findViewById(R.id.empty_data_view);
        // The header is inflated against the list so it gets layout params, but it is not
        // attached. addHeaderView then adds it, before setListAdapter is called.
        headerView = LayoutInflater.from(getListView().getContext()).inflate(R.layout.contact_detail_list_head_view, getListView(), false);
        iconView = (ImageView) headerView.findViewById(R.id.user_icon);
        nameView = (TextView) headerView.findViewById(R.id.user_name);
        starView = (ImageView) headerView.findViewById(R.id.user_star);
        // Toggling happens on ACTION_DOWN and returns false, so the touch event is not consumed.
        // Before the contact loads, touches do nothing.
        starView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (contact != null) toggleStar();
                }
                return false;
            }
        });
        jobView = (TextView) headerView.findViewById(R.id.user_job_summary);
        getListView().addHeaderView(headerView);
        getListView().setDivider(null);
        setListAdapter(adapter);
        getListView().setVerticalScrollBarEnabled(false);
        // Called last, because its callback writes to the adapter and header views assigned above.
        loadContact();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep it alive.
     */
    private static class DetailHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public DetailHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null) super.handleMessage(msg);
        }
    }
}
