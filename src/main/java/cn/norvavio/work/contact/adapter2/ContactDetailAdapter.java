/*
 * Builds the ordered ContactItemInfo rows for a contact's detail page from a
 * ContactDetailInfoResult. The constructor runs buildItems once. Mail and phone tags come first,
 * sorted by a fixed type order, then a header-only separator, then department and job rows, then
 * optional single-value fields such as job number, birthday and sex. Rows are read back by
 * position through getDetailItem, while getItem always returns null. Type ids 0 and 1 count as
 * phone and 2 as mail, and no other tag type produces a row.
 */
package cn.norvavio.work.contact.adapter2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.contact.R;
import cn.norvavio.work.contact.StructureBrowserActivity;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.database.beans.ContactTag;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.database.beans.Job;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContactDetailAdapter extends BaseContactAdapter {

    private List<ContactItemInfo> detailItems;
    private ContactDetailInfoResult loader;
    /**
     * Display rank of tag type ids: an id's position in this list is its rank, so mail (2) sorts
     * before phone types 0 and 1.
     */
    static ArrayList<Integer> sortOrder = new ArrayList();

    public ContactDetailAdapter(BaseResult result, Context context) {
        super(context);
        detailItems = new ArrayList();
        loader = (ContactDetailInfoResult) result;
        buildItems();
    }

    static  {
        sortOrder.add(2);
        sortOrder.add(0);
        sortOrder.add(1);
        sortOrder.add(3);
        sortOrder.add(5);
        sortOrder.add(6);
    }

    /**
     * Sorts the contact's tags in place by sortOrder rank, then adds one row per mail or phone
     * tag. The last tag is handled on its own because its flags differ and it has no next tag to
     * compare with.
     */
    private void addSortedItems(final Contact contact) {
        List datas = contact.getDatas();
        if(datas.size() > 0) {
            Collections.sort(datas, new Comparator<ContactTag>() {
                public int compare(ContactTag objA, ContactTag objB) {
                    return compareTypes(objA, objB);
                }

                public int compareTypes(ContactTag t0, ContactTag t1) {
                    byte rc = 1;
                    // Returns -1 only when t0 ranks strictly lower, and 1 otherwise. An id missing
                    // from sortOrder has index -1 and so ranks first. Example: ids [1, 2, 0] map
                    // to ranks 2, 0, 1 and end up as [2, 0, 1].
                    try {
                        if(sortOrder.indexOf(Integer.valueOf(t0.getId())) < sortOrder.indexOf(Integer.valueOf(t1.getId()))) {
                            rc = -1;
                        }
                    } catch (Exception e) {
                        Log.e("ContactDetail", "SortDateTypeError");
                    }

                    return rc;
                }
            });
            String subtitle = "";
            context.getResources().getStringArray(R.array.contact_detail_label);
            ContactTag ci;
            // Stops one short of the end so that datas.get(i + 1) is always in range.
            for(int i = 0; i < datas.size() - 1; ++i) {
                ci = (ContactTag)datas.get(i);
                // A tag with an empty name adds no row in this loop.
                if(!TextUtils.isEmpty(ci.getName())) {
                    int type = ci.getId();
                    if(this.isContactType(type)) {
                        ContactTag next = (ContactTag)datas.get(i + 1);
                        // Phone ids 0 and 1 count as the same kind, as do equal ids. A row is
                        // visible only when the next tag starts a different kind and this tag has
                        // no members. Example: types [2, 0, 1] give visible true for 2 and false
                        // for 0.
                        boolean differsFromNext = !this.isSameKind(type, next.getId());
                        List memberList = ci.getMembers();
                        boolean hasSubMemberList = memberList != null && memberList.size() != 0;
                        String title = "";
                        if(this.isMailType(type)) {
                            title = context.getResources().getString(R.string.contact_mailbox);
                        } else if(this.isPhoneType(type)) {
                            title = context.getResources().getString(R.string.contact_phone);
                        }

                        // Mail rows show the badge and phone rows show the divider; setHint also
                        // turns on the bottom divider, and setSubtitle marks the row enabled.
                        ContactItemInfo itemInfo = (new ContactItemInfo.Builder()).setHint(ci.getName()).setClickable(false).setVisible(!hasSubMemberList & differsFromNext).setShowBadge(this.isMailType(type)).setShowDivider(this.isPhoneType(type)).setSubtitle(title).build();
                        detailItems.add(itemInfo);
                    }
                }
            }

            // datas is non-empty here, so this index is valid even when there is a single tag.
            ci = (ContactTag)datas.get(datas.size() - 1);
            int lastType = ci.getId();
            if(this.isContactType(lastType)) {
                String lastTitle = subtitle;
                if(this.isMailType(lastType)) {
                    lastTitle = context.getResources().getString(R.string.contact_mailbox);
                } else if(this.isPhoneType(lastType)) {
                    lastTitle = context.getResources().getString(R.string.contact_phone);
                }

                List lastMembers = ci.getMembers();
                boolean lastHasMembers = lastMembers != null && lastMembers.size() != 0;
                ContactItemInfo lastInfo;
                // Both branches leave visible false, because setLocked(true) sets visible to
                // !locked. They differ only in the locked flag, which is set when the last tag has
                // no members.
                if(!lastHasMembers) {
                    lastInfo = (new ContactItemInfo.Builder()).setHint(ci.getName()).setClickable(false).setLocked(true).setShowBadge(this.isMailType(lastType)).setShowDivider(this.isPhoneType(lastType)).setSubtitle(lastTitle).build();
                } else {
                    lastInfo = (new ContactItemInfo.Builder()).setHint(ci.getName()).setClickable(false).setVisible(false).setShowBadge(this.isMailType(lastType)).setShowDivider(this.isPhoneType(lastType)).setSubtitle(lastTitle).build();
                }

                this.detailItems.add(lastInfo);
            }
        }

    }

    /**
     * Adds one row per job whose department has a nickname, then one row joining all non-empty job
     * titles. subtitle labels the first department row and subtitle1 labels the titles row.
     */
    private void addSocialItems(final Contact contact, String subtitle, String subtitle1) {
        List jobs = contact.getJobs();
        StringBuilder sb = new StringBuilder();
        int i = 0;

        int index;
        for(index = 0; index < jobs.size(); ++index) {
            final Job job = (Job)jobs.get(index);
            String departmentName = job.getDepartment().getNickname();
            String jobTitle = job.getTitle();
            StringBuilder path = new StringBuilder();
            List kvs = job.getDepartment().getExtras();
            // Department extras are joined from last to first with slashes: values [A, B, C] give
            // "C/B/A".
            for(int k = kvs.size() - 1; k >= 0; --k) {
                path.append(((Department2.KeyValue)kvs.get(k)).value);
                if(k != 0) {
                    path.append("/");
                }
            }

            if(!TextUtils.isEmpty(departmentName)) {
                DebouncedClickListener clickListener = new DebouncedClickListener() {
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ContactDetailAdapter.this.context, StructureBrowserActivity.class);
                        intent.putExtra("server_id", job.getDepartment().getContactId());
                        intent.putExtra("display_name", job.getDepartment().getNickname());
                        intent.putExtra("activity_source", "MarkedGroupActivity");
                        ContactDetailAdapter.this.context.startActivity(intent);
                        EventTracker.track(new String[]{"contacts_myspace_organization"});
                    }
                };
                ContactItemInfo.Builder builder = (new ContactItemInfo.Builder()).setHint(departmentName);
                // A department row opens StructureBrowserActivity for its department only when
                // this company setting is on; otherwise the row has no click listener.
                if(CompanySettingsUtils.getInstance().isFlagThree()) {
                    builder.setClickListener(clickListener);
                }

                // setIconUrl ignores an empty string, and a non-empty path also turns on the
                // arrow.
                builder = !TextUtils.isEmpty(path.toString())?builder.setIconUrl(path.toString()):builder;
                // Only the first job's row carries the subtitle, which also marks it enabled;
                // later department rows are set disabled.
                if(index == 0) {
                    builder.setSubtitle(subtitle);
                } else {
                    builder.setEnabled(false);
                }

                // Only the last job's department row keeps visible true. If that job's department
                // nickname is empty, no department row is visible.
                builder.setVisible(index == jobs.size() - 1);
                ContactItemInfo itemInfo = builder.build();
                this.detailItems.add(itemInfo);
            }

            if(!TextUtils.isEmpty(jobTitle)) {
                // i counts the titles already appended, so empty titles add no separator: titles
                // ["A", "", "B"] give "A、B".
                if(i > 0) {
                    sb.append("、");
                }

                sb.append(jobTitle);
                ++i;
            }
        }

        if(!TextUtils.isEmpty(sb)) {
            ContactItemInfo jobsInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitle1).setHint(sb.toString()).build();
            this.detailItems.add(jobsInfo);
        }

    }

    /**
     * True when both ids are phone types (0 or 1) or when the ids are equal, so 0 and 1 group
     * together while 2 matches only 2.
     */
    private boolean isSameKind(int type, int otherType) {
        return this.isPhoneType(type) && this.isPhoneType(otherType) || type == otherType;
    }

    /**
     * Does nothing when the result has no contact, leaving getCount at 0. The order of the adds
     * below is the on-screen order.
     */
    private void buildItems() {
        Contact contact = this.loader.getContact();
        if(contact != null) {
            addSortedItems(contact);
            // A header-only row separating contact-method rows from organisation rows; it is built
            // locked, so its visible flag stays false.
            ContactItemInfo info = (new ContactItemInfo.Builder()).asHeaderOnly().build();
            detailItems.add(info);
            // The label array must hold at least nine entries, since indexes 0 to 8 are read
            // below.
            String subtitles[] = this.context.getResources().getStringArray(R.array.contact_detail_label);
            addSocialItems(contact, subtitles[0], subtitles[1]);
            ContactItemInfo nickInfo;
            if(!TextUtils.isEmpty(contact.getJobNumber())) {
                nickInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[2]).setHint(contact.getJobNumber()).build();
                this.detailItems.add(nickInfo);
            }

            if(!TextUtils.isEmpty(contact.getNickname2())) {
                nickInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[3]).setHint(contact.getNickname2()).build();
                this.detailItems.add(nickInfo);
            }

            // A birthday of 0 is treated as unset and adds no row; otherwise the millisecond value
            // is formatted with the pattern from resources.
            if(contact.getBirthday() != 0L) {
                String birthdayFormat = this.getContext().getString(R.string.contact_detail_birthday_format);
                SimpleDateFormat format = new SimpleDateFormat(birthdayFormat);
                String birthday = format.format(new Date(contact.getBirthday()));
                ContactItemInfo birthdayInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[4]).setHint(birthday).build();
                this.detailItems.add(birthdayInfo);
            }

            // Null or unknown sex adds no row. Male and female use string resources, and any other
            // enum value shows its toString text.
            if(contact.getSex() != null && !contact.getSex().equals(Contact.SEX.unknown)) {
                String sexH = contact.getSex().toString();
                switch (contact.getSex()) {
                    case male:
                        sexH = getContext().getString(R.string.contact_male);
                        break;
                    case female:
                        sexH = getContext().getString(R.string.contact_female);
                        break;
                }

                ContactItemInfo sexInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[5]).setHint(sexH).build();
                this.detailItems.add(sexInfo);
            }

            if(!TextUtils.isEmpty(contact.getRemark())) {
                ContactItemInfo remarkInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[6]).setHint(contact.getRemark()).build();
                this.detailItems.add(remarkInfo);
            }

            if(!TextUtils.isEmpty(contact.getHobby())) {
                ContactItemInfo hobbyInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[7]).setHint(contact.getHobby()).build();
                this.detailItems.add(hobbyInfo);
            }

            // The closing full-width row, which has a subtitle but no hint, is added only when
            // SessionStorage reports this contact id as the current user.
            if(SessionStorage.isCurrentUser(contact.getContactId())) {
                ContactItemInfo fullWidthInfo = (new ContactItemInfo.Builder()).setSubtitle(subtitles[8]).asFullWidth().build();
                this.detailItems.add(fullWidthInfo);
            }

        }
    }

    private boolean isPhoneType(int type) {
        return type == 1 || type == 0;
    }

    private boolean isMailType(int type) {
        return type == 2;
    }

    private boolean isContactType(int type) {
        return this.isPhoneType(type) || this.isMailType(type);
    }

    public ContactItem getItem(int position) {
        // Always null, because the rows live in detailItems and are read through getDetailItem.
        return null;
    }

    public ContactDetailInfoResult getLoader() {
        return loader;
    }

    public int getCount() {
        // Counts every row, including hidden and header-only ones.
        return detailItems.size();
    }

    public ContactItemInfo getDetailItem(int position) {
        // Returns null when the list is empty; otherwise position must be within 0..getCount()-1.
        return detailItems != null && detailItems.size() > 0?detailItems.get(position):null;
    }
}
