/*
 * A parcelable pair of a conversation type and a target id. writeToParcel stores the type's int
 * value and then the id through ParcelUtils. The Parcel constructor, used by CREATOR, reads them
 * back in that same order, so both must change together.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class BriefConversation implements Parcelable {
   private Conversation.ConversationType conversationType;
   private String targetId;
   public static final Creator<BriefConversation> CREATOR = new Creator<BriefConversation>() {
      public BriefConversation createFromParcel(Parcel source) {
         return new BriefConversation(source);
      }

      public BriefConversation[] newArray(int size) {
         return new BriefConversation[size];
      }
   };

   public BriefConversation() {
   }

   /**
    * Reads in the order writeToParcel wrote: the type as an int, turned back by
    * ConversationType.setValue, then the target id.
    */
   public BriefConversation(Parcel source) {
      this.setConversationType(Conversation.ConversationType.setValue(ParcelUtils.readIntFromParcel(source)));
      this.setTargetId(ParcelUtils.readFromParcel(source));
   }

   /**
    * Sets both fields as given, with no checks.
    */
   public static BriefConversation obtain(Conversation.ConversationType conversationType, String targetId) {
      BriefConversation briefConversation = new BriefConversation();
      briefConversation.setConversationType(conversationType);
      briefConversation.setTargetId(targetId);
      return briefConversation;
   }

   public int describeContents() {
      return 0;
   }

   public Conversation.ConversationType getConversationType() {
      return this.conversationType;
   }

   public String getTargetId() {
      return this.targetId;
   }

   public void setConversationType(Conversation.ConversationType conversationType) {
      this.conversationType = conversationType;
   }

   public void setTargetId(String targetId) {
      this.targetId = targetId;
   }

   public void writeToParcel(Parcel dest, int flags) {

      // conversationType must be set before writing, since its getValue is called here.
      ParcelUtils.writeToParcel(dest, Integer.valueOf(this.getConversationType().getValue()));
      ParcelUtils.writeToParcel(dest, this.getTargetId());
   }
}
