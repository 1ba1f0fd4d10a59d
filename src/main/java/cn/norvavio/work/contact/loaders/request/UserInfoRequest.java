/*
 * Sends a request whose userId parameter is set in the constructor and holds the outcome in the
 * ContactDetailInfoResult from createResult. onResponse parses the JSON "user" object into a
 * Contact on that result, and loadLocal inserts that Contact as a new row through the contacts
 * provider. requestNetwork instead reads the stored row for contactId into the same kind of
 * result. All three paths cast the ResultBase2 they receive, so it must be a
 * ContactDetailInfoResult.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.loaders.request.result.ContactDetailInfoResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.User;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonObject;

import okhttp3.Response;

/**
 * Fetches one user from the account service's /user/info, loads the same user from the local
 * contact table by contactId, and writes a fetched user back to the local contacts table.
 */
public class UserInfoRequest extends ContactRequest {
    private String contactId;

    public UserInfoRequest(String contactId) {
        this.contactId = contactId;

        // The path is substituted into ACCOUNT_BASE_URL through String.format, so that base string
        // must contain one %s.
        url = String.format(ACCOUNT_BASE_URL, "/user/info");
        //添加用户ID参数
        addStringParam("userId", contactId);
    }

    protected ContactDetailInfoResult createDetailResult() {
        return new ContactDetailInfoResult();
    }

    protected void loadContactInto(Context context, ContactDetailInfoResult result){
        Cursor cursor = null;
        // Builds the single-item uri from the contact item path and contactId.
        Uri uri = ContactUriBuilder.buildIdUriFromString(Uri.parse(ProviderUris.contactItemPath), contactId);
        cursor = query(context, uri, null, null, null, null);
        // A null cursor leaves the result untouched; setContact is not called at all.
        if (null != cursor) {
            Contact contact = null;
            try {
                if(cursor.getCount() != 0) {
                    int nameIndex = cursor.getColumnIndex("display_name");
                    int accountIndex = cursor.getColumnIndex("job_number");
                    int sexIndex = cursor.getColumnIndex("sex");
                    int portraitPathIndex = cursor.getColumnIndex("portrait_path");
                    int hobbyIndex = cursor.getColumnIndex("interests");
                    int signatureIndex = cursor.getColumnIndex("signature");
                    int birthdayIndex = cursor.getColumnIndex("birthday");
                    contact = new Contact();
                    // Every row fills the same Contact, so with several rows the last one wins.
                    // The contact id is always contactId, never read from the row.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(nameIndex);
                        String account = cursor.getString(accountIndex);
                        // The stored integer is mapped back to a SEX value by fromValue.
                        Contact.SEX sex = Contact.SEX.fromValue(cursor.getInt(sexIndex));
                        String portraitPath = cursor.getString(portraitPathIndex);
                        String hobby = cursor.getString(hobbyIndex);
                        String signature = cursor.getString(signatureIndex);
                        long birthday = cursor.getLong(birthdayIndex);
                        contact.setContactId(contactId);
                        contact.setName(name);
                        contact.setJobNumber(account);
                        contact.setSex(sex);
                        contact.setPortrait(portraitPath);
                        contact.setHobby(hobby);
                        contact.setRemark(signature);
                        contact.setBirthday(birthday);
                    }
                } else {
                    // An empty cursor stores a null contact in the result.
                    contact = null;
                }
            } catch (Exception e) {
                // If reading fails after the Contact was created, the partly filled Contact is
                // still stored in the result.
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            result.setContact(contact);
        }
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseUserResponse(response, (ContactDetailInfoResult) result);
    }

    protected void parseUserResponse(Response response,
                                   ContactDetailInfoResult result){
        //清除已有数据
        if(result.hasData()){
            // Clearing first means a response that fails to parse leaves no contact from an
            // earlier call in the result.
            result.reset();
        }
        //将响应解析为JsonObject
        JsonObject ret = parseJson(response, result);

        // A missing body or missing "user" key returns with the result left empty.
        if(ret == null || !ret.has("user")){
            return;
        }
        JsonObject userJson = ret.getAsJsonObject("user");
        User    user = getGson().fromJson(userJson, User.class);
        if(user == null){
            return;
        }

        Contact contact = new Contact();
        contact.setContactId(user.getUserId());
        contact.setName(user.getRealName());
        // Male is checked first, then female, and anything else becomes unknown.
        contact.setSex(user.isMale() ? Contact.SEX.male
                : (user.isFemale() ? Contact.SEX.female : Contact.SEX.unknown));
        contact.setJobNumber(user.getEmployeeId());
        contact.setPortrait(user.getAvatar());
        contact.setBirthday(user.getBirthday());
        contact.setNickname(user.getNickname());
        contact.setRemark(user.getStatusMessage());
        contact.setDescription(user.getDescription());
        result.setContact(contact);
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return insertContact(context, (ContactDetailInfoResult) result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        loadContactInto(context, (ContactDetailInfoResult) result);
    }

    protected boolean insertContact(Context context, ContactDetailInfoResult result){
        //有数据时才写入
        if(result.hasData()){
            Contact contact = result.getContact();
            //插入到数据库
            Uri uri = Uri.parse(ProviderUris.contactsPath);
            ContentValues values = new ContentValues();
            values.put("job_number", contact.getJobNumber());
            values.put("display_name", contact.getName());
            // Sex is stored as its integer value, the same form loadContactInto reads back through
            // fromValue.
            values.put("sex", Integer.valueOf(contact.getSex().getValue()));
            // The contact id goes into server_id, while birthday, nickname and description from
            // the parse are not written.
            values.put("server_id", contact.getContactId());
            values.put("portrait_path", contact.getPortrait());
            values.put("interests", contact.getHobby());
            values.put("signature", contact.getRemark());
            //插入到本地数据库
            context.getContentResolver().insert(uri, values);
        }
        // Returns false whether or not a row was inserted.
        return false;
    }

    @Override
    protected ResultBase2 createResult() {
        // Delegates to createDetailResult, so a subclass can override that method to supply its
        // own ContactDetailInfoResult.
        return createDetailResult();
    }
}
