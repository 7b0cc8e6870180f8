/*
 * Holds the admin plug-in's user-visible text as public static String fields, each filled from a
 * properties bundle when the class is first initialised, and offers a helper that percent-encodes
 * a string as UTF-8. The static initialiser hands the bundle base name and this class to NLS,
 * which matches each property key to the field of the same name and assigns its value
 * reflectively. Because the JVM runs that initialiser before any static field is first read,
 * callers always see loaded text. No instance is ever made; every member is static.
 */
package com.pribevio.isz.admin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS and keeping every text field public, static and non-final is what lets
 * NLS.initializeMessages assign the fields by reflection; making a field final or private would
 * stop it from being filled.
 */
public final class Messages extends NLS {

	/**
	 * Base name of the properties bundle, in dotted form. NLS resolves it against this class's
	 * loader, so the file sits in the same package as this class, and locale variants of it are
	 * chosen by the usual suffix lookup.
	 */
	private static final String BUNDLE_NAME = "com.pribevio.isz.admin.messages";

	/**
	 * Each field name is also its property key, and the part before the underscore groups the keys
	 * by the screen, dialog or validator that shows them. Renaming a field without renaming its
	 * key in the bundle leaves the field without its text. NLS then puts a message reporting the
	 * missing key in the field rather than leaving it null.
	 */
	public static String abstractGroupListsPage_list;
	public static String abstractGroupListsPage_loading;
	public static String abstractGroupListsPage_member_parameters_refreshed;

	public static String abstractMember_member_not_found;

	public static String abstractMember_member_not_saved;

	public static String abstractMember_member_saved;

	public static String abstractMember_response;

	public static String abstractMember_warning;

	/**
	 * Fields are grouped only by name; the blank lines between some of them carry no meaning to
	 * NLS, which looks at each field on its own.
	 */
	public static String abstractMemberParametersPage_collapse_all;
	public static String abstractMemberParametersPage_esm_assigned;
	public static String abstractMemberParametersPage_expand_all;

	public static String abstractMemberParametersPage_failed_to_create_user_sessions_view;
	public static String abstractMemberParametersPage_inherited;

	public static String abstractMemberParametersPage_inherited_from;

	public static String abstractMemberParametersPage_loading;
	public static String abstractMemberParametersPage_member_parameters_read;
	public static String abstractMemberParametersPage_member_parameters_refreshed;

	public static String abstractMemberParametersPage_name;

	public static String abstractMemberParametersPage_value;
	/**
	 * The abstractMembersView_ group is the largest one, and several of its names differ only by a
	 * numeric suffix or by letter case. Each spelling is a separate key with its own text.
	 */
	public static String abstractMembersView_activate;
	public static String abstractMembersView_activate_messages_log;
	public static String abstractMembersView_add;
	public static String abstractMembersView_apply_filter;
	public static String abstractMembersView_are_you_sure;
	public static String abstractMembersView_clear_filter;

	public static String abstractMembersView_copy;
	public static String abstractMembersView_copy_member;
	public static String abstractMembersView_delete;
	public static String abstractMembersView_delete_member;
	/**
	 * The trailing digit makes this a different key from abstractMembersView_delete_member, so the
	 * bundle needs an entry for each.
	 */
	public static String abstractMembersView_delete_member1;

	public static String abstractMembersView_filter_the_list;
	public static String abstractMembersView_lists;

	public static String abstractMembersView_loading;

	public static String abstractMembersView_member;
	public static String abstractMembersView_member_before_action;
	public static String abstractMembersView_member_has_not_been_read;
	public static String abstractMembersView_member_list;
	public static String abstractMembersView_member_refreshed;
	/**
	 * Separate key from abstractMembersView_member, matched by its full name including the digit.
	 */
	public static String abstractMembersView_member1;
	public static String abstractMembersView_members_refreshed;
	public static String abstractMembersView_name;
	public static String abstractMembersView_not_connected_to_OLA_system;
	public static String abstractMembersView_parameters;
	public static String abstractMembersView_please_close_sub_views;
	public static String abstractMembersView_refresh_member;
	public static String abstractMembersView_refresh_member1;
	public static String abstractMembersView_refresh_member_list;
	public static String abstractMembersView_refreshing_a_member;
	public static String abstractMembersView_remove_filter;
	public static String abstractMembersView_rename;
	public static String abstractMembersView_rename_member;
	public static String abstractMembersView_response;

	/**
	 * Keys are case sensitive, so this field and abstractMembersView_rename are two distinct
	 * entries that NLS fills independently.
	 */
	public static String abstractMembersView_Rename;
	public static String abstractMembersView_save;
	public static String abstractMembersView_save_and_activate;
	public static String abstractMembersView_sessions;
	public static String abstractMembersView_type;
	public static String abstractMembersView_warning;

	public static String abstractParmEditor_inherited_value;

	public static String abstractStatusViewPart_member_updated_by_another;
	public static String abstractStatusViewPart_name;
	public static String abstractStatusViewPart_type;
	public static String abstractStatusViewPart_warning;

	/**
	 * Texts for the admin preference page, looked up the same way as every other field here.
	 */
	public static String adminPreferencePage_confirm_member_deletions;
	public static String adminPreferencePage_confirm_session_deletions;
	public static String adminPreferencePage_product_administration;

	/**
	 * The analysedSession_ and analysedSessionList_ prefixes are separate groups even though one
	 * begins with the other. NLS matches the whole name, never a prefix.
	 */
	public static String analysedSession_concealed;
	public static String analysedSession_dropped;
	public static String analysedSession_duplicate_number;
	public static String analysedSession_duplicate_SESTYPE;

	public static String analysedSession_hidden;
	public static String analysedSession_renumbered;
	public static String analysedSessionList_contains_invalid_chars;

	public static String analysedSessionList_enter_user_id;
	public static String analysedSessionList_generic_user;
	public static String analysedSessionList_too_long;
	public static String analysedSessionList_user_id_does_not_match;

	public static String analysedSessionList_user_not_known_to_ESM;

	/**
	 * Each validator group, such as anParmValidator_, blockParmValidator_, vaParmValidator_ and
	 * the num and list variants further down, has its own copy of similar texts, so a change of
	 * wording has to be made under every key that uses it.
	 */
	public static String anParmValidator_contains_all_poss_delimiters;

	public static String anParmValidator_not_in_list;

	public static String anParmValidator_too_long;

	public static String blockParmValidator_contains_all_poss_delimiters;
	public static String blockParmValidator_not_in_list;
	public static String blockParmValidator_too_long;

	/**
	 * Labels and error texts for the ESM parameter dialog; the identifiers keep their capitals,
	 * and the bundle must use the same letter case.
	 */
	public static String esmParameterDialog_close;
	public static String esmParameterDialog_ESM_assigned_parameter;
	public static String esmParameterDialog_ESM_assigned_value;
	public static String esmParameterDialog_full_user_id;
	public static String esmParameterDialog_getESMValues_request_returned_0;

	public static String esmParameterDialog_member;
	public static String esmParameterDialog_no_reply_received;
	public static String esmParameterDialog_parameter;
	public static String esmParameterDialog_please_enter_non_generic;
	public static String esmParameterDialog_retcode_not_found;
	public static String esmParameterDialog_type;
	public static String esmParameterDialog_user_id_does_not_match;
	public static String esmParameterDialog_user_id_too_long;
	public static String esmParameterDialog_user_not_known;
	public static String genericUserSessionDialog_contains_invalid_characters;
	public static String genericUserSessionDialog_discrete_user_name;
	public static String genericUserSessionDialog_generic_user;
	public static String genericUserSessionDialog_too_long;
	public static String genericUserSessionDialog_user_ID_does_not_match;
	/**
	 * A numeric name such as groupListsView_0 is still an ordinary key, and the bundle needs an
	 * entry spelled exactly this way.
	 */
	public static String groupListsView_0;
	public static String groupListsView_apply_filter;
	public static String groupListsView_clear_filter;
	public static String groupListsView_filter_the_list;
	public static String groupListsView_group_member_does_not_exist;

	public static String groupListsView_loading;
	public static String groupListsView_member;
	public static String groupListsView_refresh;
	public static String groupListsView_remove_filter;
	public static String groupListsView_simple_editor;
	public static String listNmParmValidator_invalid_char;
	public static String listNmParmValidator_too_long;

	public static String listNmParmValidator_user_too_long;

	public static String listNumParmValidator_greater_than;
	public static String listNumParmValidator_not_greater_than;
	public static String listNumParmValidator_numeric;
	public static String listNumParmValidator_too_long;
	/**
	 * One dialog supplies the texts for the add, copy and rename actions, which is why all three
	 * verbs appear under this single prefix.
	 */
	public static String memberAddCopyRenameDialog_add;
	public static String memberAddCopyRenameDialog_character_invalid;
	public static String memberAddCopyRenameDialog_copy;
	public static String memberAddCopyRenameDialog_duplicate_session_number;

	public static String memberAddCopyRenameDialog_input_too_long;
	public static String memberAddCopyRenameDialog_invalid_session_id;
	public static String memberAddCopyRenameDialog_member;
	public static String memberAddCopyRenameDialog_member_already_exists;

	public static String memberAddCopyRenameDialog_name;
	public static String memberAddCopyRenameDialog_new_member_name;
	public static String memberAddCopyRenameDialog_new_session_id;

	public static String memberAddCopyRenameDialog_rename;
	public static String memberAddCopyRenameDialog_save;
	public static String memberAddCopyRenameDialog_save_and_activate;

	public static String memberAddCopyRenameDialog_session;

	public static String memberAddCopyRenameDialog_session_is;
	public static String memberAddCopyRenameDialog_title;
	public static String memberAddCopyRenameDialog_type;
	public static String memberParametersView_apply_filter;
	public static String memberParametersView_clear_filter;
	public static String memberParametersView_filter_the_parameters;
	public static String memberParametersView_information;
	public static String memberParametersView_invalid_view;
	public static String memberParametersView_loading;
	public static String memberParametersView_member_does_not_exist;
	public static String memberParametersView_member_sessions;

	public static String memberParametersView_name;
	public static String memberParametersView_parameter_editor;
	public static String memberParametersView_parameters;
	public static String memberParametersView_please_close_this_view;
	public static String memberParametersView_refresh;
	public static String memberParametersView_remove_filter;
	public static String memberParametersView_sessions;
	public static String memberParametersView_specific;
	public static String memberParametersView_value;
	public static String memberParametersView_you_are_not_authorized;
	/**
	 * The memberSessionsView_ and userSessionsPage_ groups hold many parallel names; they are
	 * separate keys, so editing the text of one does not change the other.
	 */
	public static String memberSessionsView_add_session;
	public static String memberSessionsView_apply_filter;
	public static String memberSessionsView_are_you_sure;
	public static String memberSessionsView_base_session_not_present;
	public static String memberSessionsView_clear_filter;
	public static String memberSessionsView_copy_session;
	public static String memberSessionsView_dd_member_does_not_exist;
	public static String memberSessionsView_delete;
	public static String memberSessionsView_delete_session;
	public static String memberSessionsView_delete_session2;
	public static String memberSessionsView_duplicate_session_number;
	public static String memberSessionsView_failed_to_create;

	public static String memberSessionsView_filter_sessions;
	public static String memberSessionsView_invalid_session_id;
	public static String memberSessionsView_invalid_view;
	public static String memberSessionsView_key_number;
	public static String memberSessionsView_loading;
	public static String memberSessionsView_member_sessions;
	public static String memberSessionsView_member_sessions_read;
	public static String memberSessionsView_name;
	public static String memberSessionsView_please_close_any_session_parameter;
	public static String memberSessionsView_please_close_this_view;
	public static String memberSessionsView_refresh;
	public static String memberSessionsView_remove_filter;
	public static String memberSessionsView_rename;

	public static String memberSessionsView_rename_session;
	public static String memberSessionsView_session;
	public static String memberSessionsView_session_before_action;
	public static String memberSessionsView_session_name;
	public static String memberSessionsView_session_parameters;
	public static String memberSessionsView_session_type_member_id;
	public static String memberSessionsView_sessions;
	public static String memberSessionsView_type;
	public static String memberSessionsView_type_member_sessions;
	public static String memberSessionsView_warning;

	/**
	 * Single keys for the message dialog and the model controller follow; they are looked up
	 * exactly like the grouped ones.
	 */
	public static String messageDisplayDialog_do_not_ask_me_this_again;
	public static String modelController_member_has_been_amended;

	public static String modelController_member_not_found;
	public static String modelController_members_have_been_deleted;
	public static String modelController_response;
	public static String modelController_warning;
	public static String multiListEditor_add;
	public static String multiListEditor_edit;
	public static String multiListEditor_move_down;
	public static String multiListEditor_move_up;
	public static String multiListEditor_remove;

	public static String nmParmValidator_invalid_char;

	public static String nmParmValidator_too_long;

	public static String nmParmValidator_value_not_in_list;

	public static String nullParmValidator_contains_all_poss_delimiters;
	public static String nullParmValidator_too_long;

	/**
	 * The numParmValidator_ and listNumParmValidator_ keys have similar but not identical names,
	 * for example greater_than_or_equal_to here against greater_than there, and each is matched by
	 * its exact spelling.
	 */
	public static String numParmValidator_greater_than_or_equal_to;
	public static String numParmValidator_not_greater_than;
	public static String numParmValidator_numeric;

	public static String parameter_number_of_items;
	public static String parameter_number_of_items_specified;
	public static String parameterEditorDialog_close;
	public static String parameterEditorDialog_comment;
	public static String parameterEditorDialog_comment_parameter_value;
	public static String parameterEditorDialog_default;
	public static String parameterEditorDialog_inherit_delete_parm;
	public static String parameterEditorDialog_inherits_from;
	public static String parameterEditorDialog_member;
	public static String parameterEditorDialog_must_not_be_empty;
	public static String parameterEditorDialog_override;
	public static String parameterEditorDialog_parameter;
	public static String parameterEditorDialog_parametor_editor;
	public static String parameterEditorDialog_reset;
	public static String parameterEditorDialog_reset_all;
	public static String parameterEditorDialog_type;
	/**
	 * The upper-case first letter and the spelling of these SaveActivateLogView_ names are matched
	 * character for character, so the properties file must use exactly this form.
	 */
	public static String SaveActivateLogView_activate_mesages_log;
	public static String SaveActivateLogView_messages;

	public static String SaveActivateLogView_messages_refreshed;
	public static String sessionParametersView_apply_filter;
	public static String sessionParametersView_clear_filter;
	public static String sessionParametersView_collapse_all;
	public static String sessionParametersView_ddmember_does_not_exist;
	public static String sessionParametersView_expand_all;

	public static String sessionParametersView_filter_parameters;

	public static String sessionParametersView_inherited;
	public static String sessionParametersView_inherited_from;
	public static String sessionParametersView_invalid_view;
	public static String sessionParametersView_loading;

	public static String sessionParametersView_name;
	public static String sessionParametersView_parameter_editor;
	public static String sessionParametersView_please_close_this_view;
	public static String sessionParametersView_refresh;
	public static String sessionParametersView_remove_filter;
	public static String sessionParametersView_session_parameters;
	public static String sessionParametersView_session_parameters_read;
	public static String sessionParametersView_session_parameters_refreshed;
	public static String sessionParametersView_type_name_id_session_parameters;
	public static String sessionParametersView_value;
	/**
	 * The sessionPriorityPage_ and sessionReasonPage_ groups carry their own key_number, origin,
	 * loading and refresh entries rather than sharing them.
	 */
	public static String sessionPriorityPage_autostart;
	public static String sessionPriorityPage_configured_sessions_read;
	public static String sessionPriorityPage_key_number;
	public static String sessionPriorityPage_loading;
	public static String sessionPriorityPage_no;
	public static String sessionPriorityPage_not_numeric;

	public static String sessionPriorityPage_origin;
	public static String sessionPriorityPage_priority;
	public static String sessionPriorityPage_refresh;
	public static String sessionPriorityPage_reset_autostart;
	public static String sessionPriorityPage_reset_priorities;
	public static String sessionPriorityPage_session;
	public static String sessionPriorityPage_session_no;
	public static String sessionPriorityPage_session_yes;
	public static String sessionPriorityPage_yes;
	public static String sessionReasonPage_configured_sessions_read;

	public static String sessionReasonPage_drop_reason;
	public static String sessionReasonPage_key_number;
	public static String sessionReasonPage_loading;
	public static String sessionReasonPage_origin;
	public static String sessionReasonPage_refresh;
	public static String sessionReasonPage_session;
	public static String sessionReasonPage_status;
	public static String simpleEditorDialog_existing_value;

	public static String simpleEditorDialog_input_too_long;
	public static String simpleEditorDialog_name;

	public static String simpleEditorDialog_new_comment;
	public static String simpleEditorDialog_new_value;
	public static String simpleEditorDialog_parameter;
	public static String simpleEditorDialog_parameter_editor;
	public static String simpleEditorDialog_session;
	public static String simpleEditorDialog_type;
	public static String userSessionsPage_add_session;
	public static String userSessionsPage_apply_filter;
	public static String userSessionsPage_are_you_sure;
	public static String userSessionsPage_base_session_not_present;
	public static String userSessionsPage_clear_filter;
	public static String userSessionsPage_close_session_parameter_views;

	public static String userSessionsPage_copy_session;
	public static String userSessionsPage_delete;
	public static String userSessionsPage_delete_session;
	public static String userSessionsPage_delete_session2;
	public static String userSessionsPage_duplicate_session_number;
	public static String userSessionsPage_failed_to_create_SPV;

	public static String userSessionsPage_filter_sessions;
	public static String userSessionsPage_invalid_session_id;
	public static String userSessionsPage_key_number;
	public static String userSessionsPage_loading;
	public static String userSessionsPage_name;
	public static String userSessionsPage_refresh;
	public static String userSessionsPage_remove_filter;
	public static String userSessionsPage_rename;
	public static String userSessionsPage_rename_session;

	public static String userSessionsPage_session;
	public static String userSessionsPage_session_before_action;
	public static String userSessionsPage_session_id;
	public static String userSessionsPage_session_parameters;
	public static String userSessionsPage_session_type_name_id;
	public static String userSessionsPage_type;
	public static String userSessionsPage_user_sessions_read;
	public static String userSessionsPage_warning;
	/**
	 * The userSessionsView_ fields are separate from the userSessionsPage_ ones above, despite the
	 * shared stem.
	 */
	public static String userSessionsView_drop_reason;
	public static String userSessionsView_invalid_view;
	public static String userSessionsView_no_input;
	public static String userSessionsView_please_close_this_view;
	public static String userSessionsView_priority_autostart;
	public static String userSessionsView_sessions;
	public static String userSessionsView_user_sessions;
	/**
	 * The last group of fields; the static initialiser below fills all of the fields above in one
	 * call when the class is initialised.
	 */
	public static String vaParmValidator_invalid_char;
	public static String vaParmValidator_not_in_list;
	public static String vaParmValidator_too_long;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Percent-encodes the argument in the application/x-www-form-urlencoded form using UTF-8
	 * bytes. Letters, digits and the characters '.', '-', '*' and '_' are kept, a space becomes
	 * '+', and any other character becomes %XX for each of its UTF-8 bytes. For example "a b&c"
	 * becomes "a+b%26c", and "é" becomes "%C3%A9".
	 */
	public static String encode(String string) {
		try {
			// The charset is named by a string literal, so this URLEncoder overload declares the
			// checked UnsupportedEncodingException, and the catch below is needed for the code to
			// compile.
			return URLEncoder.encode(string, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException uee) {
			// Every Java platform is required to support UTF-8, so this branch is not expected to
			// run. If it did, the caller would get the input back unencoded rather than an
			// exception.
			return string;
		}
	}
}
