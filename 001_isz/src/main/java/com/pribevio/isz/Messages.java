/*
 * Holds the application's translatable strings as public static String fields that Eclipse NLS
 * fills from the com.pribevio.isz.messages properties bundle when the class is first loaded.
 * Binding is by name: each field gets the value whose key equals the field name exactly. Renaming
 * a field therefore means renaming its key in every locale's properties file, and adding a key
 * only takes effect once a field of the same name is declared here. The encode helper is separate
 * from the fields: it URL-encodes a string as UTF-8 and shares nothing with the bundle.
 */
package com.pribevio.isz;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * This is a base name, not a file path. NLS resolves it to
	 * com/pribevio/isz/messages.properties on the class path, plus locale variants such as
	 * messages_fr.properties, and tries the most specific file first. A key missing from a locale
	 * file can still be filled from a less specific file, such as the base one, if that file has
	 * it.
	 */
	private static final String BUNDLE_NAME = "com.pribevio.isz.messages"; //$NON-NLS-1$

	/**
	 * Every field from here down must stay public, static, non-final and of type String, because
	 * NLS assigns them by reflection after the class loads, and a final field could not be set. A
	 * field whose key is in no bundle file gets an NLS "missing message" text instead of a
	 * translation.
	 */
	public static String actionBar_menu_file;
	public static String actionBar_menu_edit;
	public static String actionBar_menu_window;
	public static String actionBar_menu_showView;
	public static String actionBar_menu_openPerspective;
	public static String actionBar_menu_help;
	/**
	 * Declaration order and grouping have no effect on binding. The connection_error_ keys could
	 * be moved anywhere in the class and would still resolve the same way.
	 */
	public static String connection_error_xmlParser;
	public static String connection_error_unexpectedResponse;
	public static String connection_error_parse;
	public static String connection_error_connectionFailed;
	public static String connection_response;
	/**
	 * connectionDialog_ and connectionsEditor_ differ by one letter and are separate prefixes.
	 * Each field matches only its own full name, so the properties keys must keep the same
	 * spelling.
	 */
	public static String connectionDialog_title;
	public static String connectionDialog_label;
	public static String connectionDialog_name;
	public static String connectionDialog_protocol;
	public static String connectionDialog_host;
	public static String connectionDialog_port;
	public static String connections_description;
	public static String connections_connections;
	public static String connections_timeout;
	/**
	 * NLS fills fields that exist and never creates new ones. A connectionsEditor_ key added only
	 * to the properties file stays unused until a field with that exact name is added here.
	 */
	public static String connectionsEditor_add;
	public static String connectionsEditor_remove;
	public static String connectionsEditor_edit;
	public static String connectionsEditor_up;
	public static String connectionsEditor_down;
	/**
	 * The column_ keys are ordinary entries like the button keys above them. The word column in
	 * the name means nothing special to NLS.
	 */
	public static String connectionsEditor_column_name;
	public static String connectionsEditor_column_protocol;
	public static String connectionsEditor_column_host;
	public static String connectionsEditor_column_port;
	/**
	 * Each loginDialog_ key is a separate entry, so leaving one out of a locale file affects only
	 * that field and not its neighbours.
	 */
	public static String loginDialog_title;
	public static String loginDialog_label;
	public static String loginDialog_group;
	public static String loginDialog_userid;
	public static String loginDialog_password;
	public static String loginDialog_save;
	public static String messageDialog_title;
	public static String messageDialog_prompt;
	public static String messageDialog_urgent;
	public static String messageDialog_error_tooLong;
	/**
	 * Action keys come in pairs: a label key and a key with the same name plus _tooltip. The two
	 * are independent entries, so a missing tooltip key leaves only that field unresolved and does
	 * not affect the label.
	 */
	public static String nodeView_action_refresh;
	public static String nodeView_action_refresh_tooltip;
	public static String nodeView_action_logoff;
	public static String nodeView_action_logoff_tooltip;
	public static String nodeView_action_shutdown;
	public static String nodeView_action_shutdown_tooltip;
	public static String nodeView_action_dump;
	public static String nodeView_action_dump_tooltip;
	public static String nodeView_action_broadcast;
	public static String nodeView_action_broadcast_tooltip;
	public static String nodeView_action_secfresh;
	public static String nodeView_action_secfresh_tooltip;
	public static String nodeView_action_pupdate;
	public static String nodeView_action_pupdate_tooltip;
	public static String nodeView_action_updateConfig;
	public static String nodeView_action_updateConfig_tooltip;
	public static String nodeView_action_updateExit;
	public static String nodeView_action_updateExit_tooltip;
	/**
	 * Matching is case-sensitive. For a key such as nodeView_not_connected_to_OLA, the properties
	 * file needs the same capitals and underscores.
	 */
	public static String nodeView_not_connected_to_OLA;
	public static String nodeView_sysplex_change_message;
	public static String nodeView_sysplex_change_title;
	public static String nodeView_warning;

	/**
	 * sessionsView_column_ACB mixes case in its suffix. Its properties key must be spelled with
	 * the same capitals for the field to be filled.
	 */
	public static String sessionsView_column_session;
	public static String sessionsView_column_applid;
	public static String sessionsView_column_ACB;
	public static String sessionsView_column_node;
	public static String sessionsView_column_logmode;
	public static String sessionsView_column_status;
	public static String sessionsView_column_script;
	public static String sessionsView_column_tracing;
	public static String sessionsView_action_refresh;
	public static String sessionsView_action_refresh_tooltip;
	public static String sessionsView_action_trace;
	public static String sessionsView_action_trace_tooltip;
	public static String sessionsView_action_cancel;
	public static String sessionsView_action_cancel_tooltip;
	/**
	 * The status_ keys below are distinct entries: one for node content, one for sysplex content
	 * and one for loading. Each locale that translates them needs all three keys, or the absent
	 * ones fall back as described for the bundle name.
	 */
	public static String sessionsView_status_nodeContent;
	public static String sessionsView_status_sysplexContent;
	public static String sessionsView_status_loading;
	/**
	 * Each banner_ key is its own field, so they can be translated independently.
	 */
	public static String sessionsView_banner_node;
	public static String sessionsView_banner_terminal;
	public static String sessionsView_banner_user;
	public static String sessionsView_cancelDialog_title;
	public static String sessionsView_cancelDialog_prompt;

	/**
	 * usersView_column_tracing and sessionsView_column_tracing are different keys despite the
	 * shared suffix. They may hold different text, and changing one does not change the other.
	 */
	public static String usersView_column_locked;
	public static String usersView_column_spying;
	public static String usersView_column_tracing;
	public static String usersView_column_profiles;
	public static String usersView_column_user;
	public static String usersView_column_node;
	public static String usersView_column_terminal;
	/**
	 * The usersView_action_ keys follow the same label and _tooltip pairing, including the
	 * setFilter and clearFilter pairs.
	 */
	public static String usersView_action_message;
	public static String usersView_action_message_tooltip;
	public static String usersView_action_cancel;
	public static String usersView_action_cancel_tooltip;
	public static String usersView_action_sessions;
	public static String usersView_action_sessions_tooltip;
	public static String usersView_action_refresh;
	public static String usersView_action_refresh_tooltip;
	public static String usersView_action_trace;
	public static String usersView_action_trace_tooltip;
	public static String usersView_action_unlock;
	public static String usersView_action_unlock_tooltip;
	public static String usersView_action_setFilter;
	public static String usersView_action_setFilter_tooltip;
	public static String usersView_action_clearFilter;
	public static String usersView_action_clearFilter_tooltip;
	/**
	 * usersView has five status_ keys: nodeContent, plexnodeContent, sysplexContent, loading and
	 * noInput. Each is looked up by its full name, so none stands in for another.
	 */
	public static String usersView_status_nodeContent;
	public static String usersView_status_plexnodeContent;
	public static String usersView_status_sysplexContent;
	public static String usersView_status_loading;
	public static String usersView_status_noInput;
	public static String usersView_cancelDialog_title;
	public static String usersView_cancelDialog_prompt;
	/**
	 * A single key with the error_ infix, bound like all the others.
	 */
	public static String usersView_error_createSessionsView;

	/**
	 * The systemView_ prefix is spread over several groups in this class: action_, tab_,
	 * dumpDialog_, performance_, storage_ and status_. The groups belong together only by name, so
	 * each is resolved on its own.
	 */
	public static String systemView_overview_title;
	public static String systemView_action_refresh;
	public static String systemView_action_refresh_tooltip;
	public static String systemView_action_top;
	public static String systemView_action_top_tooltip;
	public static String systemView_action_back;
	public static String systemView_action_back_tooltip;
	public static String systemView_action_forward;
	public static String systemView_action_forward_tooltip;
	public static String systemView_action_latest;
	public static String systemView_action_latest_tooltip;
	public static String systemView_action_find;
	public static String systemView_action_find_tooltip;
	/**
	 * The tab_ keys are plain entries, one per tab label name listed here.
	 */
	public static String systemView_tab_overview;
	public static String systemView_tab_performance;
	public static String systemView_tab_storage;
	public static String systemView_tab_auditLog;
	public static String systemView_tab_nodes;
	public static String systemView_tab_sysplexLog;
	public static String systemView_tab_acb;

	/**
	 * The shutdownDialog_ keys are followed by two keys with the systemView_dumpDialog_ prefix.
	 * Where a field sits does not affect which key it reads.
	 */
	public static String shutdownDialog_end;
	public static String shutdownDialog_force;
	public static String shutdownDialog_title;
	public static String shutdownDialog_type;
	public static String shutdownDialog_prompt;
	public static String systemView_dumpDialog_title;
	public static String systemView_dumpDialog_prompt;


	/**
	 * The broadcastDialog_ keys resolve one by one, so a locale file may translate some and leave
	 * the rest to the base file.
	 */
	public static String broadcastDialog_title;
	public static String broadcastDialog_sendTo;
	public static String broadcastDialog_allusers;
	public static String broadcastDialog_applid;
	public static String broadcastDialog_brdvar;
	public static String broadcastDialog_group;
	public static String broadcastDialog_lu;
	public static String broadcastDialog_profile;
	public static String broadcastDialog_users;
	public static String broadcastDialog_message;
	public static String broadcastDialog_urgent;
	public static String broadcastDialog_immediate;
	public static String broadcastDialog_holdfor;
	public static String broadcastDialog_days;
	public static String broadcastDialog_hours;
	public static String broadcastDialog_minutes;
	public static String broadcastDialog_holduntil;
	/**
	 * The key must be spelled timeseperator, exactly as the field, or the field is left
	 * unresolved.
	 */
	public static String broadcastDialog_timeseperator;

	public static String auditLog_column_time;
	public static String auditLog_column_message;

	/**
	 * The overviewPage_ keys are listed alphabetically by suffix. This ordering is for readers
	 * only and has no effect on binding.
	 */
	public static String overviewPage_broadcast_column_expires;
	public static String overviewPage_broadcast_column_id;
	public static String overviewPage_broadcast_column_node;
	public static String overviewPage_broadcast_column_text;
	public static String overviewPage_broadcast_description;
	public static String overviewPage_broadcast_title;
	public static String overviewPage_delete;
	public static String overviewPage_environment_loaded;
	public static String overviewPage_environment_program;
	public static String overviewPage_environment_title;
	public static String overviewPage_environment_version;
	public static String overviewPage_features_description;
	public static String overviewPage_features_title;
	public static String overviewPage_flash_label;
	public static String overviewPage_flash_set;
	public static String overviewPage_vtam;

	/**
	 * systemView_performance_ and systemView_storage_ keys sit with the performancePage_ keys.
	 * They are still bound only by their own exact names.
	 */
	public static String systemView_performance_title;
	public static String systemView_performance_active;
	public static String systemView_storage_title;
	/**
	 * The miser_ keys form the largest performancePage_ subgroup. Each still needs its own entry,
	 * so there is no shared prefix lookup.
	 */
	public static String performancePage_miser_buffers;
	public static String performancePage_miser_bytesIn;
	public static String performancePage_miser_bytesOut;
	public static String performancePage_miser_compressed;
	public static String performancePage_miser_compression;
	public static String performancePage_miser_description;
	public static String performancePage_miser_inbound;
	public static String performancePage_miser_outbound;
	public static String performancePage_miser_title;
	public static String performancePage_miser_appRead;
	public static String performancePage_miser_intRead;
	public static String performancePage_session_receives;
	public static String performancePage_sessions_description;
	public static String performancePage_sessions_title;
	/**
	 * The stats_ keys are separate from the miser_ keys above, even where the wording of their
	 * suffixes is similar.
	 */
	public static String performancePage_stats_buffers;
	public static String performancePage_stats_bytes;
	public static String performancePage_stats_input;
	public static String performancePage_stats_output;
	/**
	 * performancePage_terminal_receives and its _count, _from and _to variants are four
	 * independent keys, not one key with parts.
	 */
	public static String performancePage_terminal_receives;
	public static String performancePage_terminal_receives_count;
	public static String performancePage_terminal_receives_from;
	public static String performancePage_terminal_receives_to;
	public static String performancePage_terminals_description;
	public static String performancePage_terminals_title;
	public static String performancePage_vtam_description;
	public static String performancePage_vtam_title;
	public static String performancePage_vtam_acbstats;
	public static String performancePage_vtam_rplstats;

	/**
	 * The pupdateDialog_, updateConfigDialog_ and updateExitDialog_ groups each start with their
	 * own _title key.
	 */
	public static String pupdateDialog_title;
	public static String pupdateDialog_ddname;
	public static String pupdateDialog_member;

	public static String updateConfigDialog_title;
	/**
	 * updateConfigDialog_type_all, _config and _member are three separate entries, so each needs
	 * its own translation.
	 */
	public static String updateConfigDialog_update;
	public static String updateConfigDialog_type_all;
	public static String updateConfigDialog_type_config;
	public static String updateConfigDialog_type_member;
	public static String updateConfigDialog_print;

	public static String updateExitDialog_title;
	public static String updateExitDialog_update;
	public static String updateExitDialog_type_exit;
	public static String updateExitDialog_type_script;

	/**
	 * The storagePage_ keys include two column sets, gfsstats_column_ and gfsusage_column_. Both
	 * sets have _from and _to keys, and because these are distinct fields they may hold different
	 * text.
	 */
	public static String storagePage_gfs_alloc;
	public static String storagePage_gfs_bitmap;
	public static String storagePage_gfs_cushion;
	public static String storagePage_gfs_description;
	public static String storagePage_gfs_header;
	public static String storagePage_gfs_stats;
	public static String storagePage_gfs_storage;
	public static String storagePage_gfs_title;
	public static String storagePage_gfs_title_address;
	public static String storagePage_gfs_title_length;
	public static String storagePage_gfs_usage;
	public static String storagePage_gfsstats_column_first;
	public static String storagePage_gfsstats_column_from;
	public static String storagePage_gfsstats_column_full;
	public static String storagePage_gfsstats_column_number;
	public static String storagePage_gfsstats_column_small;
	public static String storagePage_gfsstats_column_to;
	public static String storagePage_gfsusage_column_free;
	public static String storagePage_gfsusage_column_from;
	public static String storagePage_gfsusage_column_id;
	public static String storagePage_gfsusage_column_managed;
	public static String storagePage_gfsusage_column_percent;
	public static String storagePage_gfsusage_column_startup;
	public static String storagePage_gfsusage_column_to;
	public static String storagePage_gfsusage_column_used;
	/**
	 * storagePage_gfsusage_total has no column_ infix. It is separate from the gfsusage_column_
	 * set.
	 */
	public static String storagePage_gfsusage_total;
	public static String storagePage_max_alloc;
	/**
	 * storagePage_no and storagePage_yes are ordinary keys like the rest, resolved per locale.
	 */
	public static String storagePage_no;
	public static String storagePage_other_alloc;
	public static String storagePage_storage_description;
	public static String storagePage_storage_title;
	public static String storagePage_subpool_alloc;
	public static String storagePage_subpool_column_current;
	public static String storagePage_subpool_column_max;
	public static String storagePage_subpool_column_name;
	public static String storagePage_subpool_column_when;
	public static String storagePage_subpools_description;
	public static String storagePage_subpools_title;
	public static String storagePage_total_alloc;
	public static String storagePage_total_storage;
	public static String storagePage_yes;

	/**
	 * The status_ keys for systemView, applidsView and linksView are separate from the usersView
	 * and sessionsView ones. A key with the same suffix under another prefix is a different entry.
	 */
	public static String systemView_status_nodeLoading;
	public static String systemView_status_plexnodeLoading;
	public static String systemView_status_nodeContent;
	public static String systemView_status_plexnodeContent;
	public static String systemView_status_plex_loading;
	public static String systemView_status_plex_content;
	public static String applidsView_status_noInput;
	public static String applidsView_status_loading;
	public static String applidsView_status_nodeContent;
	public static String applidsView_status_plexnodeContent;
	public static String applidsView_status_sysplexContent;
	public static String applidsView_column_state;
	public static String applidsView_column_blocked;
	public static String applidsView_column_applid;
	public static String applidsView_column_node;
	public static String applidsView_column_description;
	/**
	 * The four applidsView_state_ keys are active, inactive, appl and unknown, each a fixed key
	 * name.
	 */
	public static String applidsView_state_active;
	public static String applidsView_state_inactive;
	public static String applidsView_state_appl;
	public static String applidsView_state_unknown;
	public static String applidsView_action_refresh;
	public static String applidsView_action_refresh_tooltip;
	public static String applidsView_action_block;
	public static String applidsView_action_block_tooltip;
	public static String applidsView_action_flash;
	public static String applidsView_action_flash_tooltip;
	public static String applidsView_action_vtaminquire;
	public static String applidsView_action_vtaminquire_tooltip;
	public static String applidsView_flash_tooLong;
	/**
	 * The flashDlg_ keys include a description and a plexDescription variant. These are two
	 * different fields, each needing its own entry.
	 */
	public static String applidsView_flashDlg_description;
	public static String applidsView_flashDlg_plexDescription;
	public static String applidsView_flashDlg_title;

	public static String linksView_status_noInput;
	public static String linksView_status_loading;
	public static String linksView_status_nodeContent;
	public static String linksView_status_plexnodeContent;
	public static String linksView_column_name;
	public static String linksView_column_state;
	public static String linksView_column_type;
	public static String linksView_column_device;
	/**
	 * The linksView_state_ keys are local, inactive, connected, disconnected and unknown. Only
	 * these five names are bound.
	 */
	public static String linksView_state_local;
	public static String linksView_state_inactive;
	public static String linksView_state_connected;
	public static String linksView_state_disconnected;
	public static String linksView_state_unknown;
	public static String linksView_action_start;
	public static String linksView_action_start_tooltip;

	/**
	 * Every userFilter_ suffix starts with a capital letter, for example ACB, BrdVar and TN3270.
	 * The properties keys must use the same case.
	 */
	public static String userFilter_ACB;
	public static String userFilter_Applid;
	public static String userFilter_BrdVar;
	public static String userFilter_Group;
	public static String userFilter_LU;
	public static String userFilter_Profile;
	public static String userFilter_Terminal;
	public static String userFilter_TN3270;
	public static String userFilter_User;

	/**
	 * The sysplexPage_environment_ keys are six separate entries.
	 */
	public static String sysplexPage_environment_name;
	public static String sysplexPage_environment_group;
	public static String sysplexPage_environment_nodes;
	public static String sysplexPage_environment_terminals;
	public static String sysplexPage_environment_users;
	public static String sysplexPage_environment_broadcastNode;
	/**
	 * Only these numeric suffixes have fields: 0, 1, 2, 20, 30 to 34, 50 to 54, 60 and 61. The two
	 * named ones, online and unknown, follow. Any other suffix has no field here and would not be
	 * filled.
	 */
	public static String nodeState_0;
	public static String nodeState_1;
	public static String nodeState_2;
	public static String nodeState_20;
	public static String nodeState_30;
	public static String nodeState_31;
	public static String nodeState_32;
	public static String nodeState_33;
	public static String nodeState_34;
	public static String nodeState_50;
	public static String nodeState_51;
	public static String nodeState_52;
	public static String nodeState_53;
	public static String nodeState_54;
	public static String nodeState_60;
	public static String nodeState_61;
	public static String nodeState_online;
	public static String nodeState_unknown;
	/**
	 * The nodesPage_ keys combine column headers, the two state_ values, action label and _tooltip
	 * pairs, and dialog title and prompt keys, all bound by exact name.
	 */
	public static String nodesPage_column_node;
	public static String nodesPage_column_state;
	public static String nodesPage_column_zos;
	public static String nodesPage_column_job;
	public static String nodesPage_column_users;
	public static String nodesPage_column_sbis;
	public static String nodesPage_column_sbfor;
	public static String nodesPage_column_sbstate;
	public static String nodesPage_state_active;
	public static String nodesPage_state_inactive;
	public static String nodesPage_switch;
	public static String nodesPage_switch_tooltip;
	public static String nodesPage_details;
	public static String nodesPage_details_tooltip;
	public static String nodesPage_delete;
	public static String nodesPage_delete_tooltip;
	public static String nodesPage_switchDialog_title;
	public static String nodesPage_switchDialog_prompt;
	public static String nodesPage_deleteDialog_title;
	public static String nodesPage_deleteDialog_prompt;
	/**
	 * sysplexLog_column_ keys are separate from the nodesPage_column_ keys, even where the
	 * suffixes are the same, such as zos, job and node.
	 */
	public static String sysplexLog_column_time;
	public static String sysplexLog_column_zos;
	public static String sysplexLog_column_job;
	public static String sysplexLog_column_node;
	public static String sysplexLog_column_messageId;
	public static String sysplexLog_column_message;
	public static String acbPage_column_acbName;
	public static String acbPage_column_type;
	public static String acbPage_column_nodeName;
	public static String acbPage_column_nodeType;
	public static String acbPage_column_nodeStatus;
	public static String acbPage_column_acbStatus;
	public static String acbPage_column_acbRecovery;
	public static String acbPage_column_sessionCount;
	/**
	 * The four acbPage_type_ keys are distinct from the acbPage_column_type header key.
	 */
	public static String acbPage_type_controller;
	public static String acbPage_type_openedOn;
	public static String acbPage_type_standby;
	public static String acbPage_type_standbyController;
	/**
	 * The findDialog_ keys are listed alphabetically by suffix, which has no effect on binding.
	 */
	public static String findDialog_back;
	public static String findDialog_direction;
	public static String findDialog_findButton;
	public static String findDialog_findLabel;
	public static String findDialog_forward;
	public static String findDialog_notFound;
	public static String findDialog_title;
	/**
	 * These two keys start with a capital R, unlike most keys here. The properties file must use
	 * the same capital.
	 */
	public static String Request_retcode;
	public static String Request_retcodeNotFound;
	public static String traceDialog_title;
	public static String traceDialog_label;
	public static String traceDialog_label_data;
	public static String traceDialog_label_miser;
	public static String traceDialog_label_netdata;
	public static String traceDialog_label_vtam;
	public static String traceDialog_button_spin;
	/**
	 * This key is a single word with no prefix and is bound like any other.
	 */
	public static String unauthorised;
	/**
	 * The refresh keys use the prefix nodeDetailsView_, while the keys below use nodeDetailView_.
	 * Each field matches its own full name, so both spellings must appear as they are in the
	 * properties file.
	 */
	public static String nodeDetailsView_action_refresh;
	public static String nodeDetailsView_action_refresh_tooltip;
	public static String nodeDetailView_status_loading;
	public static String nodeDetailView_status_content;
	public static String nodeDetailView_node_title;
	public static String nodeDetailView_users_title;
	public static String nodeDetailView_acbs_title;
	public static String nodeDetailView_sessions_title;
	public static String nodeDetailView_label_sysplexGroup;
	public static String nodeDetailView_label_zosImage;
	public static String nodeDetailView_label_jobName;
	public static String nodeDetailView_label_nodeName;
	public static String nodeDetailView_label_status;
	public static String nodeDetailView_label_standbyFor;
	public static String nodeDetailView_label_standbyIs;
	public static String nodeDetailView_label_primary;
	public static String nodeDetailView_label_signedon;
	/**
	 * The recoveryHigh, recoveryInter and recoveryNone labels are three separate keys.
	 */
	public static String nodeDetailView_label_recoveryHigh;
	public static String nodeDetailView_label_recoveryInter;
	public static String nodeDetailView_label_recoveryNone;
	public static String nodeDetailView_label_standby;
	public static String nodeDetailView_label_mirrored;

	/**
	 * Runs once, when the class is first initialised, for example on the first read of any field.
	 * The JVM completes this before that read returns, so code outside the class does not see the
	 * fields in their unfilled null state.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Form-encodes name as UTF-8. Letters, digits and . - * _ are kept, a space becomes +, and
	 * every other character becomes %XX for each UTF-8 byte, so "a b&c" gives "a+b%26c". A null
	 * name is passed to the encoder, which throws NullPointerException, and that exception is not
	 * caught here.
	 */
	public static String encode(String name)
	{
		// Starts as the input, so the method returns name unchanged if the encoder throws. Every
		// Java platform must support UTF-8, so the catch is not expected to run.
		String encoded = name;
		try
		{
			encoded = URLEncoder.encode(name, "UTF-8");
		}
		catch (UnsupportedEncodingException ignore)
		{
		}
		return encoded;
	}
}
