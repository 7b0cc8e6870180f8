/*
 * Tests the member parameters view and its editors: the tabs and how masked and ESM-assigned
 * values show, reading a value again after it changes on the host, the value filter and Expand
 * All, each kind of editor saved through to the host, a hidden value kept as Base64, a member list
 * editor that fetches the users itself, the ESM dialog, and every validator kind called directly
 * through the config controller. The edits are checked against the values the host model holds
 * after Save.
 */
package com.pribevio.isz.admin;

import static com.pribevio.isz.IszTestSupport.*;
import static com.pribevio.isz.admin.AdminTestSupport.*;
import static com.pribevio.isz.harness.InProcessWorkbench.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import com.pribevio.isz.admin.edit.IParmValidator;
import com.pribevio.isz.admin.edit.ParmValidatorFactory;
import com.pribevio.isz.admin.views.MemberParametersView;
import com.pribevio.isz.admin.views.ProfilesView;
import com.pribevio.isz.admin.views.UserSessionsView;
import com.pribevio.isz.admin.views.UsersView;

import stub.AdminMember;

/** Browsing and editing a member's parameters, and the rules the editors rest on. */
public class ParametersTest {

	/**
	 * Title of the parameter editor dialog, the title each editParm call here waits for.
	 */
	static final String EDITOR = Messages.parameterEditorDialog_parametor_editor;

	/** The editor's message line and whether its OK button is enabled, after typing the value. */
	static String typed(Shell dialog, String value) throws Exception {
		fill(dialog, "", value);
		// The result joins the OK state and the last label, so an accepted value gives "true "
		// with an empty message line and a refused one gives false followed by the message.
		return ui(() -> button(dialog, "OK").isEnabled() + " " + labels(dialog).get(labels(dialog).size() - 1));
	}

	@Test
	public void browseTabsFilterAndExpand() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		// The title image is taken from the first opening and compared by identity with the image
		// of the view shown again.
		org.eclipse.swt.graphics.Image image = ui(parameters(users, "JOE", "User")::getTitleImage);
		MemberParametersView joe = parameters(users, "JOE", "User"); // opened again: shown again
		assertSame("the title image made once", image, ui(joe::getTitleImage));
		selectInTree(parmTree(joe), "MAXSESS");
		ui(() -> { // the sessions of the member whose parameter row is selected
			// The selected tab carries its page object under currentPageID; asking that page for
			// the sessions view opens a UserSessionsView under the secondary id JOE.
			TabFolder folder = find(control(joe), TabFolder.class).get(0);
			((com.pribevio.isz.admin.views.AbstractMemberParametersPage) folder.getSelection()[0].getData(MemberParametersView.currentPageID)).createSessionsView();
			return null;
		});
		hide(waitForView(UserSessionsView.ID, "JOE"));
		assertEquals(List.of("USER Specific", "COMMON ENDUSER", "COMMON SESSION"), ui(() -> Arrays
				.stream(find(control(joe), TabFolder.class).get(0).getItems()).map(TabItem::getText).collect(Collectors.toList())));
		// The password shows as eight asterisks and DFLTGRP as the ESM-assigned text rather than
		// any value.
		assertEquals("********", parmValue(joe, "PASSWORD"));
		assertEquals(Messages.abstractMemberParametersPage_esm_assigned, parmValue(joe, "DFLTGRP"));
		// Parameter id 107 of JOE's Statement part is changed directly on the host, once to 13 and
		// then back to 12, with a refresh and a wait after each.
		AdminMember.Parm maxsess = AdminMember.all(admin().member("User", "JOE").part("Statement"), 107).get(0); // MAXSESS
		for (String value : new String[] { "13", "12" }) { // changed on the host, then put back
			maxsess.value = value;
			runAction(joe, Messages.memberParametersView_refresh);
			waitFor("MAXSESS read again", 20_000, () -> value.equals(parmValue(joe, "MAXSESS")));
		}
		// Entry 1 of the combo offering the value entry is selected, so PROF* is matched against
		// the parameter values; the filter Text is kept for the checks further down.
		Text filter = ui(() -> {
			Combo type = find(workbench().getActiveWorkbenchWindow().getShell(), Combo.class).stream()
					.filter(c -> c.isVisible() && c.indexOf(Messages.memberParametersView_value) >= 0).findFirst().get();
			find(type.getParent(), Text.class).get(0).setText("PROF*");
			type.select(1);
			type.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			return find(type.getParent(), Text.class).get(0);
		});
		runAction(joe, Messages.memberParametersView_apply_filter);
		// On the first tab only one parameter matches.
		waitFor("only PROFILE", 20_000, () -> ui(() -> parmTree(joe).getItemCount() == 1));
		selectTab(joe, "COMMON ENDUSER");
		assertTrue(menuEnabled(parmTree(joe), Messages.abstractMemberParametersPage_expand_all));
		contextMenu(parmTree(joe), Messages.abstractMemberParametersPage_expand_all);
		// Expand All opens rows, so more than one item shows afterwards.
		assertTrue(ui(() -> parmTree(joe).getItemCount()) > 1);
		IAction set = viewAction(joe, Messages.memberParametersView_apply_filter);
		ui(() -> {
			// Typing P and then a blank leaves Set disabled, so text of spaces only counts as
			// empty.
			filter.setText("P");
			filter.setText(" ");
			return null;
		});
		assertFalse("Set once the text is deleted", ui(set::isEnabled));
		ui(() -> {
			filter.setText("PROF");
			return null;
		});
		// Clear disables Set even though PROF is still typed.
		runAction(joe, Messages.memberParametersView_clear_filter);
		assertFalse("Set after Clear", ui(set::isEnabled));
		hide(joe); // given its member twice, the closed view leaves JOE with no open view
		runOn(users, "JOE", "Rename USER");
		answerName("Rename", "JOE", "Cancel");
	}

	@Test
	public void eachEditorKindChangesItsParameter() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		MemberParametersView joe = parameters(users, "JOE", "User");
		Shell text = editParm(joe, "NAME", EDITOR);
		// Forty-one characters are refused with a message on the last label, while Joe Miller
		// leaves the message line empty.
		assertTrue(typed(text, "x".repeat(41)).matches("false .+"));
		assertEquals("true ", typed(text, "Joe Miller"));
		press(text, "OK");
		Shell multiple = editParm(joe, "PROFILE(S)", EDITOR);
		// Add opens a second dialog with the same title, so the entry's dialog is the visible one
		// that is not the list editor itself.
		press(multiple, Messages.multiListEditor_add);
		waitFor("the entry's editor", 20_000, () -> ui(() -> Arrays.stream(display().getShells()).filter(s -> s.isVisible() && s.getText().equals(EDITOR)).count() == 2));
		Shell entry = ui(() -> Arrays.stream(display().getShells()).filter(s -> s.isVisible() && s != multiple && s.getText().equals(EDITOR)).findFirst().get());
		// Override must be pressed before the combo takes DEFPROF, as with LANGUAGE below.
		press(entry, Messages.parameterEditorDialog_override);
		ui(() -> {
			find(entry, Combo.class).get(0).setText("DEFPROF");
			return null;
		});
		press(entry, "OK");
		press(multiple, "OK");
		selectTab(joe, "COMMON ENDUSER");
		Shell boxes = editParm(joe, "OPTIONS", EDITOR);
		press(boxes, "BROADCAST");
		press(boxes, "OK");
		Shell list = editParm(joe, "LANGUAGE", EDITOR);
		press(list, Messages.parameterEditorDialog_override);
		choose(ui(() -> find(list, Combo.class).get(0)), "FRANCAIS");
		press(list, "OK");
		runOn(users, "JOE", "Save USER");
		answer(Messages.abstractMember_response, "OK");
		assertEquals("Joe Miller", admin().value("User", "JOE", "Statement", "NAME"));
		// Parameter id 102 rows are joined in order, so the host then holds DEFPROF first,
		// followed by PROF1 and PROF2.
		assertEquals("DEFPROF,PROF1,PROF2", admin().member("User", "JOE").parts.get("Statement").stream()
				.filter(p -> p.id == 102).map(p -> p.value).collect(Collectors.joining(",")));
		// Pressing BROADCAST leaves OPTIONS on the host as a space-separated list with BROADCAST
		// between NOTIFY and AUDIT.
		assertEquals("NOTIFY BROADCAST AUDIT", admin().value("User", "JOE", "CommonEnduser", "OPTIONS"));
		assertEquals("FRANCAIS", admin().value("User", "JOE", "CommonEnduser", "LANGUAGE"));
	}

	@Test
	public void hiddenValueRoundTrip() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		MemberParametersView mary = parameters(users, "MARY", "User");
		Shell hidden = editParm(mary, "PASSWORD", EDITOR);
		press(hidden, Messages.parameterEditorDialog_override);
		fill(hidden, "", "pass w0rd");
		press(hidden, "OK");
		// After the edit the view still masks the password.
		assertEquals("********", parmValue(mary, "PASSWORD"));
		runOn(users, "MARY", "Save USER");
		answer(Messages.abstractMember_response, "OK");
		// The host holds the Base64 encoding of the typed text's bytes, and the editor opened
		// again shows the plain text in its second Text field.
		assertEquals(Base64.getEncoder().encodeToString("pass w0rd".getBytes()), admin().value("User", "MARY", "Statement", "PASSWORD"));
		Shell again = editParm(mary, "PASSWORD", EDITOR);
		assertEquals("pass w0rd", ui(() -> find(again, Text.class).get(1).getText()));
		press(again, "Cancel");
	}

	@Test
	public void memberListEditorPicksAUserThatOpensItsUserSessions() throws Exception {
		IViewPart users = memberList(UsersView.ID, "User");
		MemberParametersView prof1 = parameters(memberList(ProfilesView.ID, "Profile"), "PROF1", "Profile");
		ui(() -> { // as before the users are first listed: the editor fetches them
			// Emptying the cached User list makes the OWNER editor fetch the users from the host
			// itself.
			ModelController.getInstance().getMembersArrayList("User").clear();
			return null;
		});
		// Profile Sessions for PROF1 is opened and closed before the OWNER editor is used.
		runAction(prof1, "Profile Sessions");
		hide(waitForView(com.pribevio.isz.admin.views.MemberSessionsView.ID, "PROF1.Profile"));
		Shell owner = editParm(prof1, "OWNER", EDITOR);
		Combo names = ui(() -> find(owner, Combo.class).get(0));
		// The combo must offer all four users of the host.
		assertTrue(ui(() -> Arrays.asList(names.getItems()).containsAll(List.of("JOE", "LISA", "MARY", "TST*"))));
		choose(names, "LISA");
		press(owner, "OK");
		showView(UsersView.ID);
		runAction(users, Messages.abstractMembersView_refresh_member_list);
		// settle waits for the list refresh before LISA's USER Sessions is opened.
		settle();
		runOn(users, "LISA", "USER Sessions");
		assertTrue(waitForView(UserSessionsView.ID, "LISA.User") instanceof UserSessionsView);
	}

	@Test
	public void esmAssignedValueComesFromTheEsm() throws Exception {
		MemberParametersView joe = parameters(memberList(UsersView.ID, "User"), "JOE", "User");
		editParm(joe, "DFLTGRP", Messages.esmParameterDialog_ESM_assigned_parameter);
		// DFLTGRP opens the ESM dialog instead of the editor, and its text holds the
		// assigned-value label followed by SALES.
		assertTrue(answer(Messages.esmParameterDialog_ESM_assigned_parameter, Messages.esmParameterDialog_close)
				.contains(Messages.esmParameterDialog_ESM_assigned_value + " SALES"));
	}

	@Test
	public void eachValidatorKindAcceptsAGoodAndRefusesABadValue() throws Exception {
		memberList(UsersView.ID, "User");
		// Each case gives the type, the parameter name, a good value and a bad one; MAXSESS, for
		// one, takes 12 and refuses 100.
		String[][] cases = { { "User", "NAME", "Joe Miller", "x".repeat(41) }, { "CE", "BANNER", "Hello world", "x".repeat(61) },
				{ "User", "MAXSESS", "12", "100" }, { "User", "TERMINAL", "*NETLU", "1NET" }, { "User", "MSGCLASS", "0", "1" },
				{ "Terminal", "LUNAME", "NETLU9", "9NET" }, { "System", "ADMINS", "TST+", "A B" }, { "User", "DFLTGRP", "SALES", "SA LES" },
				{ "Appl", "SESTYPE", "CICS", "NATIVE1" }, { "CE", "PRINTERS", "1,999", "0" }, { "CE", "DELEGATES", "JOE,MARY", "JOE,MARYLISA1" },
				{ "Terminal", "LUNAME", "NET-LU9", "NET[LU9" } };
		for (String[] c : cases) {
			String result = ui(() -> {
				// The config item is looked up by parameter name first and type second, and the
				// factory picks its validator.
				ParameterConfigItem pci = ParameterConfigController.getInstance().getParmConfigItemFromName(c[1], c[0]);
				IParmValidator validator = ParmValidatorFactory.createValidator(pci);
				// The validator's list is set to the good value alone before either value is
				// checked.
				validator.setList(List.of(c[2]));
				return validator.validate(c[2]).getLevel() + " " + validator.validate(c[3]).getLevel();
			});
			// The good value must give level 0 and the bad one level 2.
			assertEquals(c[1], "0 2", result);
		}
	}
}
