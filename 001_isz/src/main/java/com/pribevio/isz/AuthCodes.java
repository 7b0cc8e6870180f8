/*
 * Holds the authority codes as string constants; the tree node model passes such a code to its
 * connection's checkAuth, and the user-list refresh uses the same text "listusers" both for that
 * check and as the start of its query.
 */
package com.pribevio.isz;

/**
 * Constants for the authority codes used by the server.
 */
public final class AuthCodes {
	/**
	 * The values are plain lowercase strings compared by text, so changing a spelling here must be
	 * matched wherever the same literal is written directly, as in the user-list refresh, which
	 * passes "listusers" rather than this constant.
	 */
	public static final String LISTUSERS = "listusers";
	public static final String LISTSESSIONS = "listsessions";
	public static final String STOPUSER = "stopuser";
	public static final String MESSAGE = "message";

	public static final String BROADCAST = "broadcast";

	public static final String LISTNODES = "listnodes";
	public static final String QUERYNODE = "querynode";

	public static final String QUERY = "query";
	public static final String FLASH = "flash";
	public static final String DELETE = "delete";

	public static final String SHUTDOWN = "shutdown";
	public static final String DUMP = "dump";

	public static final String SECFRESH = "secfresh";
	public static final String PUPDATE = "pupdate";
	public static final String UPDATE = "update";
	public static final String UPDEXIT = "updexit";

	public static final String QSTORE = "qstore";
	public static final String QSTATS = "qstats";

	public static final String DLOG = "dlog";
	public static final String SPLXLOG = "splxlog";

	public static final String QAPPLIDS = "qapplids";

	public static final String BLOCK = "block";

	public static final String INQUIRE = "inquire";
	public static final String SPIN = "spin";
	public static final String STOPACB = "stopacb";
	public static final String UNLOCK = "unlock";
	public static final String TRACE = "trace";

	public static final String QSYSPLEX = "qsysplex";
	public static final String QLINKS = "qlinks";
	public static final String STARTLINK = "startlink";
	public static final String STOPLINK = "stoplink";
	public static final String FORCE = "force";
	public static final String SWITCHPLX = "switchplx";

	public static final String ACBSUMMARY = "acbsummary";
	public static final String STATS = "stats";

	public static final String DELNODE = "delnode";

	/**
	 * The private constructor keeps the class from being instantiated, since it only groups
	 * constants.
	 */
	private AuthCodes() {
	}
}
