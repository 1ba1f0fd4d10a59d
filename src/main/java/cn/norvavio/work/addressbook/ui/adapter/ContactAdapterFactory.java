/*
 * Builds the DelegateSectionAdapter instances for the address book's search results, conversation
 * records, detail pages and department tree. Each builder pairs a renderer lookup with the
 * adapter. HolderFactory subclasses map each node's getUIType() value to a registered holder class
 * and create it reflectively with the listener, while FlatAdapter subclasses construct holders
 * directly. Where a fromType argument is taken, the AddressBookIntents checks run in the order
 * mode one, two, three, and the first match decides the holders for the types that render
 * differently per mode. Only the tree adapter receives a data source; the others are given null.
 */
package cn.norvavio.work.addressbook.ui.adapter;

import cn.norvavio.work.addressbook.ui.adapter.listener.ConversationListener;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.ContactCheckBoxViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.ContactViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailCDHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailDepartmentItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailDividerHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailMailItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailNameItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailNameValueHighLighItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailNameValueItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DetailTopHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.DividerViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.GrayDividerHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.LabelCheckboxViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.LabelViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.PhoneHighLighItemHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchChatRoomHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchCheckMoreHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchDepartmentHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchMessageRecordHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchMyDoucumentHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchPublicServiceHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchRecordAdapterItem;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchTeamCheckBoxHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchTitleHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchUserCheckBoxHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SearchUserHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.SubDepartmentViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.TeamCheckBoxViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.TeamViewHolder;
import cn.norvavio.work.addressbook.ui.adapter.viewholder.TreeViewHolder;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;
import cn.norvavio.work.base.widget.adapter.sectioned.FlatAdapter;

import java.util.List;

public class ContactAdapterFactory {
    /**
     * Each registered class must expose a public constructor taking exactly a NodeListener,
     * because getListenerType() returns that class and HolderFactory looks the constructor up by
     * it. When fromType matches none of the three modes, types 2 and 108 stay unregistered and
     * their rows get a null holder.
     */
    public static DelegateSectionAdapter createSearchAdapter(final NodeListener listener, int fromType) {

        HolderFactory factory = new HolderFactory<ItemListAdapter, AddressBookNode, NodeListener>(listener) {
            @Override
            public int typeOf(ItemListAdapter category, AddressBookNode contact) {
                // A null contact makes this throw NullPointerException; the view type is whatever
                // the node reports.
                return contact.getUIType();
            }

            @Override
            public Class<?> getListenerType() {
                return NodeListener.class;
            }
        };

        // These six types map to the same holders in every mode.
        factory.registerHolder(1, SearchTitleHolder.class);
        factory.registerHolder(3, SearchCheckMoreHolder.class);
        factory.registerHolder(105, SearchDepartmentHolder.class);

        factory.registerHolder(6, SearchMessageRecordHolder.class);
        factory.registerHolder(7, SearchMyDoucumentHolder.class);
        factory.registerHolder(8, SearchPublicServiceHolder.class);

        // Example: a fromType for which isModeTwo is true maps type 2 to SearchUserCheckBoxHolder
        // and 108 to SearchChatRoomHolder; only mode three moves 108 to the team checkbox holder.
        if (AddressBookIntents.isModeOne(fromType)) {
            factory.registerHolder(2, SearchUserHolder.class);
            factory.registerHolder(108, SearchChatRoomHolder.class);
        } else if (AddressBookIntents.isModeTwo(fromType)) {
            factory.registerHolder(2, SearchUserCheckBoxHolder.class);
            factory.registerHolder(108, SearchChatRoomHolder.class);
        } else if (AddressBookIntents.isModeThree(fromType)) {
            factory.registerHolder(2, SearchUserCheckBoxHolder.class);
            factory.registerHolder(108, SearchTeamCheckBoxHolder.class);
        }

        return new DelegateSectionAdapter(null, factory);
    }

    /**
     * Every row, whatever its UI type, gets a SearchRecordAdapterItem bound to the given
     * ConversationListener, since findHolder ignores the value that typeOf returns.
     */
    public static DelegateSectionAdapter createRecordAdapter(final ConversationListener listener){
        FlatAdapter<ConversationRecordNode> factory = new FlatAdapter<ConversationRecordNode>() {
            @Override
            public int typeOf(ConversationRecordNode category, ConversationRecordNode contact) {
                return contact.getUIType();
            }

            @Override
            public SectionItemRenderer findHolder(final Object type) {
                // Builds a new item on every call rather than reusing one.
                return new SearchRecordAdapterItem(listener);
            }

        };
        return new DelegateSectionAdapter(null, factory);
    }
    /**
     * Detail rows use a fixed table of ten types, 201 to 210, with no mode switch, and each holder
     * class needs a public constructor taking exactly a DepartmentListener. A type outside that
     * table, or a holder lacking that constructor, yields a null renderer from
     * HolderFactory.findHolder.
     */
    public static DelegateSectionAdapter createDetailAdapter( final DepartmentListener listener) {

        HolderFactory factory = new HolderFactory<SearchResultAdapter, AddressBookNode, DepartmentListener>(listener) {
            @Override
            public int typeOf(SearchResultAdapter category, AddressBookNode contact) {
                return contact.getUIType();
            }

            @Override
            public Class<?> getListenerType() {
                return DepartmentListener.class;
            }
        };

        factory.registerHolder(201, DetailMailItemHolder.class);
        factory.registerHolder(207, DetailNameValueItemHolder.class);
        factory.registerHolder(208, DetailNameValueHighLighItemHolder.class);
        factory.registerHolder(203, DetailDepartmentItemHolder.class);
        factory.registerHolder(204, DetailNameItemHolder.class);
        factory.registerHolder(202, DetailDividerHolder.class);
        factory.registerHolder(206, GrayDividerHolder.class);
        factory.registerHolder(205, DetailCDHolder.class);
        factory.registerHolder(209, DetailTopHolder.class);
        factory.registerHolder(210, PhoneHighLighItemHolder.class);

        return new DelegateSectionAdapter(null, factory);
    }

    /**
     * The only builder that hands its data source to the adapter. Holders here are created with
     * the ViewHolderListener, so each registered class needs a public constructor taking exactly
     * that type.
     */
    public static DelegateSectionAdapter createTreeAdapter(List<DataSource> dataSource, int fromType, final ViewHolderListener listener) {

        HolderFactory factory = new HolderFactory<SearchResultAdapter, AddressBookNode, ViewHolderListener>(listener) {
            @Override
            public int typeOf(SearchResultAdapter category, AddressBookNode contact) {
                // A null contact maps to type 0, which is never registered here, so findHolder
                // returns null for it instead of this call throwing.
                int type = 0;
                if (contact != null) {
                    contact.getUIType();
                    type =contact.getUIType();

                }
                return type ;
            }

            @Override
            public Class<?> getListenerType() {
                return ViewHolderListener.class;
            }
        };
        // Four tree types share one holder class; each lookup still builds a separate instance.
        factory.registerHolder(110, TreeViewHolder.class);
        factory.registerHolder(112, TreeViewHolder.class);
        factory.registerHolder(111, TreeViewHolder.class);
        factory.registerHolder(113, TreeViewHolder.class);
        // Types 104, 107 and 108 depend on fromType. Mode one uses the plain contact and team
        // holders, mode two switches only 104 to the checkbox contact holder, and mode three uses
        // checkbox holders for all three. When no mode matches, those types have no holder.
        if (AddressBookIntents.isModeOne(fromType)) {
            factory.registerHolder(104, ContactViewHolder.class);
            factory.registerHolder(107, TeamViewHolder.class);
            factory.registerHolder(108, TeamViewHolder.class);
        } else if (AddressBookIntents.isModeTwo(fromType)) {
            factory.registerHolder(104, ContactCheckBoxViewHolder.class);
            factory.registerHolder(107, TeamViewHolder.class);
            factory.registerHolder(108, TeamViewHolder.class);
        } else if (AddressBookIntents.isModeThree(fromType)) {
            factory.registerHolder(104, ContactCheckBoxViewHolder.class);
            factory.registerHolder(107, TeamCheckBoxViewHolder.class);
            factory.registerHolder(108, TeamCheckBoxViewHolder.class);
        }

        // These four types resolve the same way in every mode.
        factory.registerHolder(102, DividerViewHolder.class);
        factory.registerHolder(105, SubDepartmentViewHolder.class);
        factory.registerHolder(106, LabelViewHolder.class);
        factory.registerHolder(114, LabelCheckboxViewHolder.class);

        return new DelegateSectionAdapter(dataSource, factory);
    }

    /**
     * Gives the same type-to-holder mapping as createSearchAdapter, including which mode wins when
     * several checks pass. It constructs each holder directly in a switch instead of by
     * reflection, so a holder without a matching constructor fails at compile time rather than
     * producing null.
     */
    public static DelegateSectionAdapter createSearchHolderAdapter( final NodeListener listener, int fromType) {

        FlatAdapter factory = new FlatAdapter<AddressBookNode>() {
            @Override
            public int typeOf(AddressBookNode category, AddressBookNode contact) {
                return contact.getUIType();
            }

            @Override
            public SectionItemRenderer findHolder(final Object type) {

                ImageSectionItem section = null;
                // The type arrives as Object and is unboxed through an Integer cast, so a null or
                // non-Integer value throws. Any type without a case leaves section null and null
                // is returned, as do types 2 and 108 when fromType matches no mode.
                switch ((int) type) {
                    case 1:
                        section = new SearchTitleHolder(listener);
                        break;
                    case 3:
                        section = new SearchCheckMoreHolder(listener);
                        break;
                    case 105:
                        section = new SearchDepartmentHolder(listener);
                        break;
                    case 6:
                        section = new SearchMessageRecordHolder(listener);
                        break;
                    case 7:
                        section = new SearchMyDoucumentHolder(listener);
                        break;
                    case 8:
                        section = new SearchPublicServiceHolder(listener);
                        break;
                    // Example: with isModeThree true, type 2 gets SearchUserCheckBoxHolder and
                    // type 108 below gets SearchTeamCheckBoxHolder.
                    case 2:
                        if (AddressBookIntents.isModeOne(fromType)) {
                            section = new SearchUserHolder(listener);
                        } else if (AddressBookIntents.isModeTwo(fromType)
                                || AddressBookIntents.isModeThree(fromType)) {
                            section = new SearchUserCheckBoxHolder(listener);
                        }

                        break;
                    case 108:
                        if (AddressBookIntents.isModeTwo(fromType)
                                || AddressBookIntents.isModeOne(fromType)) {
                            section = new SearchChatRoomHolder(listener);
                        } else if (AddressBookIntents.isModeThree(fromType)) {
                            section = new SearchTeamCheckBoxHolder(listener);
                        }

                        break;
                }
                return section;
            }
        };

        return new DelegateSectionAdapter(null, factory);

    }

}
