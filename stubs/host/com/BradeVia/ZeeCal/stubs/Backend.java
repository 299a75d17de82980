// Stands in for the app's backend web service (<host>/webservices/api/*, reached through utils/WebInterface.doWSNew
// from api/*.java), which can't be had here, and for the geocoding web service geo.Geocoder asks. It also keeps what
// that service would hand to outside gateways: SMS (activation codes), e-mail (password resets) and the GCM pushes,
// queued per device token for the push-service stand-in. It answers what the api/ classes send and parse.
package com.BradeVia.ZeeCal.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	public static class Sms {
		public final String to, text;
		Sms(String to, String text) { this.to = to; this.text = text; }
		public String toString() { return "SMS to " + to + ": " + text; }
	}

	public static class Email {
		public final String to, subject, body;
		Email(String to, String subject, String body) { this.to = to; this.subject = subject; this.body = body; }
		public String toString() { return "E-mail to " + to + " [" + subject + "]: " + body; }
	}

	static class User { int id; String mobile, first, last, email, zip, password, code, token = ""; boolean active; }
	static class Group { int id, owner; String name, category, sub; Map<Integer, Member> members = new LinkedHashMap<>(); }
	static class Member { int id; String first, last, mobile, email, zip; }
	static class Invitee { int memberId; String first, last, mobile, status = "p", tag = ""; int guests; }
	static class Event {
		int id, owner; long st, end; boolean cancelled;
		String name, venue, text, type, gid, twoWay, allowMsg, noOfGuests = "n";
		List<Long> offsets = new ArrayList<>();
		List<Invitee> invitees = new ArrayList<>();
	}

	/** A refusal: answered as {"error":"1","response":message}. */
	static class Refused extends RuntimeException { Refused(String m) { super(m); } }

	static final String[][] CATEGORIES = {
			{ "Sports", "Soccer", "Baseball", "Basketball", "Tennis" },
			{ "School", "PTA", "Class", "Sports Team" },
			{ "Family", "Relatives", "Kids" },
			{ "Work", "Team", "Project" },
			{ "Friends", "Neighbours", "Club" },
			{ "Community", "Church", "Volunteers" } };

	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Group> groups = new LinkedHashMap<>();
	private final Map<Integer, Event> events = new LinkedHashMap<>();
	private final List<Sms> sms = new ArrayList<>();
	private final List<Email> emails = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> notices = new HashMap<>();
	private int lastUser, lastGroup, lastMember, lastEvent;
	private HttpServer server;
	/** Where main() echoes each SMS, e-mail and push as it is sent (null in tests). */
	PrintStream echo;

	// ---------------------------------------------------------------- public API

	/** Starts on 127.0.0.1 at a free port; returns the base URL for Const.API_BASE_URL. */
	public String start() throws Exception { return start(0); }

	public synchronized String start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/webservices/api/", this::api);
		server.createContext("/geocode", this::geocode);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices/api";
	}

	/** URL for geo.Geocoder: GET <url>?address=... */
	public String geocoderUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode"; }

	public void stop() { if (server != null) server.stop(0); server = null; }

	public synchronized List<Sms> smsOutbox() { return new ArrayList<>(sms); }

	public synchronized List<Email> emailOutbox() { return new ArrayList<>(emails); }

	/** Takes (and removes) the pushes queued for a device's GCM token: extras "aps" (JSON text {alert, badge}),
	 *  "action", and "eid" or "gid". */
	public synchronized List<Map<String, String>> takePushes(String token) {
		List<Map<String, String>> list = pushes.remove(token);
		return list == null ? new ArrayList<>() : list;
	}

	/** The next call of service is answered with error (e.g. "26", "27") and the popup zcaption caption, zmessage
	 *  text: "27" refuses the call (response ""), any other error keeps the service's own response. */
	public synchronized void notice(String service, String error, String caption, String text) {
		notices.put(service, new String[] { error, caption, text });
	}

	/** Runs on its own: prints its URLs, then every SMS, e-mail and push as it is sent. Optional arg: port. */
	public static void main(String[] args) throws Exception {
		Backend backend = new Backend();
		backend.echo = System.out;
		System.out.println("ZeeCal backend stand-in: " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		System.out.println("Geocoder URL: " + backend.geocoderUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- transport

	private void api(HttpExchange ex) {
		String body;
		try {
			String name = ex.getRequestURI().getPath().substring("/webservices/api/".length());
			String form = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			JSONObject req = new JSONObject();
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				// one form field holding hand-built JSON (Android's org.json takes raw newlines inside strings)
				if (eq > 0)
					req = new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
			Object response;
			String[] notice;
			synchronized (this) {
				notice = notices.remove(name);
				response = notice != null && notice[0].equals("27") ? "" : handle(name, req);
			}
			body = new JSONObject().put("error", "0").put("response", response).toString();
			if (notice != null) {
				reply(ex, new JSONObject(body).put("error", notice[0]).put("zcaption", notice[1]).put("zmessage", notice[2])
						.toString());
				return;
			}
		} catch (Refused r) {
			body = failure(r.getMessage());
		} catch (Exception e) {
			body = failure("Invalid request");
		}
		// "zcaption" anywhere in a body makes the client look for a popup: keep user text from spelling it
		reply(ex, body.replace("zcaption", "zc\\u0061ption"));
	}

	private static String failure(String text) {
		try {
			return new JSONObject().put("error", "1").put("response", text).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void geocode(HttpExchange ex) {
		String address = "";
		String query = ex.getRequestURI().getRawQuery();
		try {
			// Only the address parameter is read and any others, such as an API key, are ignored
			// here, while the public geocoding service whose reply shape this follows refuses a
			// request that lacks a valid key.
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.startsWith("address="))
					address = URLDecoder.decode(pair.substring(8), "UTF-8");
			Object[] place = Places.find(address);
			JSONArray results = new JSONArray();
			// A match gives at most one result holding only formatted_address and
			// geometry.location, where the public geocoding service may list several candidates
			// and gives each result more fields, such as address_components and a viewport.
			if (place != null)
				results.put(new JSONObject().put("formatted_address", place[0]).put("geometry", new JSONObject()
						.put("location", new JSONObject().put("lat", place[1]).put("lng", place[2]))));
			reply(ex, new JSONObject().put("status", place != null ? "OK" : "ZERO_RESULTS").put("results", results)
					.toString());
		} catch (Exception e) {
			reply(ex, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
		}
	}

	private static void reply(HttpExchange ex, String body) {
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- endpoints

	private Object handle(String name, JSONObject q) throws Exception {
		switch (name) {
		case "signup": return signup(q);
		case "checkactivationcode": return checkActivationCode(q);
		case "resend": return resend(q);
		case "logincheck": return login(q);
		case "forgotpassword": return forgotPassword(q);
		case "getprofile": return profile(user(q));
		case "updateprofile": return updateProfile(q);
		case "msgroupcategoryupdated": return categories();
		case "savegroup": return saveGroup(q);
		case "deletegroup": return deleteGroup(q);
		case "getgroupsdetails": return groupsDetails(user(q));
		case "getgroupmembers": return groupMembers(q);
		case "addmembertogroup": return addMember(q);
		case "deletegroupmembers": return deleteMember(q);
		case "createevent": return createEvent(q);
		case "appupdateevent": return updateEvent(q);
		case "eventdelete": return deleteEvent(q);
		case "twowayeventmodified": return acceptReject(q);
		case "shareevent": return share(q);
		case "getpendingevents": return pending(user(q));
		case "next64acceptedevents": return next64(q);
		case "getacceptedeventsintimerange": return inTimeRange(q);
		case "geteventdetailswithids": return details(q);
		case "sendmessage": return sendMessage(q);
		default: throw new Refused("Unknown service " + name);
		}
	}

	private Object signup(JSONObject q) {
		String mobile = mobile(str(q, "mobile"));
		if (mobile.length() != 10)
			throw new Refused("Please enter a valid 10 digit mobile number");
		if (userByMobile(mobile) != null)
			throw new Refused("This mobile number is already registered");
		User u = new User();
		u.id = ++lastUser;
		u.mobile = mobile;
		u.first = str(q, "firstname");
		u.last = str(q, "lastname");
		u.password = q.optString("password");
		u.email = str(q, "emailaddress");
		u.zip = str(q, "zipcode");
		u.code = String.valueOf(100000 + random.nextInt(900000));
		users.put(u.id, u);
		setToken(u, q);
		sendSms(u);
		return "A confirmation code has been sent to " + mobile + " via SMS";
	}

	private Object checkActivationCode(JSONObject q) {
		User u = userByMobile(mobile(str(q, "username")));
		if (u == null || !u.code.equals(str(q, "confirmationcode")))
			throw new Refused("Either the mobile number or activation code you entered is incorrect");
		u.active = true;
		return "Confirmation Success";
	}

	private Object resend(JSONObject q) {
		User u = userByMobile(mobile(str(q, "mobile")));
		if (u == null)
			throw new Refused("This mobile number is not registered");
		sendSms(u);
		return "Message sent";
	}

	private Object login(JSONObject q) throws Exception {
		User u = userByMobile(mobile(str(q, "username")));
		if (u == null || !u.password.equals(q.optString("password")))
			throw new Refused("Invalid mobile number or password");
		if (!u.active)
			throw new Refused("Your account is not activated yet. Please enter the activation code sent to your phone");
		setToken(u, q);
		return new JSONObject().put("userid", String.valueOf(u.id)).put("username", fullName(u.first, u.last));
	}

	private Object forgotPassword(JSONObject q) {
		User u = userByMobile(mobile(str(q, "username")));
		if (u == null)
			throw new Refused("This mobile number is not registered");
		u.password = Integer.toString(36 * 36 * 36 * 36 * 36 + random.nextInt(30 * 36 * 36 * 36 * 36 * 36), 36);
		Email mail = new Email(u.email, "ZeeCal password reset", "Hello " + u.first + ", your temporary ZeeCal password is "
				+ u.password + " . Log in with it and change it under Update Profile.");
		emails.add(mail);
		if (echo != null)
			echo.println(mail);
		return "Password reset instructions have been sent to your email";
	}

	private Object profile(User u) throws Exception {
		return new JSONObject().put("userid", String.valueOf(u.id)).put("mobile", u.mobile).put("email", u.email)
				.put("Firstname", u.first).put("Lastname", u.last).put("zipcode", u.zip);
	}

	private Object updateProfile(JSONObject q) {
		User u = user(q);
		if (q.optString("password").length() < 6)
			throw new Refused("Password must be at least 6 characters");
		u.password = q.optString("password");
		u.email = str(q, "email");
		u.first = str(q, "Firstname");
		u.last = str(q, "Lastname");
		u.zip = str(q, "zipcode");
		return "Profile updated";
	}

	private Object categories() throws Exception {
		JSONArray list = new JSONArray();
		for (String[] c : CATEGORIES) {
			JSONArray subs = new JSONArray();
			for (int i = 1; i < c.length; i++)
				subs.put(c[i]);
			list.put(new JSONObject().put("name", c[0]).put("subcategories", subs));
		}
		return list;
	}

	private Object saveGroup(JSONObject q) throws Exception {
		User u = user(q);
		if (str(q, "groupname").isEmpty())
			throw new Refused("Please enter a group name");
		Group g = new Group();
		g.id = ++lastGroup;
		g.owner = u.id;
		g.name = str(q, "groupname");
		g.category = str(q, "activity");
		g.sub = str(q, "subactivity");
		groups.put(g.id, g);
		return new JSONObject().put("groupid", g.id);
	}

	private Object deleteGroup(JSONObject q) {
		groups.remove(ownGroup(user(q), q).id);
		return "Group deleted";
	}

	private Object groupsDetails(User u) throws Exception {
		JSONArray list = new JSONArray();
		for (Group g : groups.values()) {
			if (g.owner != u.id)
				continue;
			JSONArray members = new JSONArray();
			for (Member m : g.members.values())
				members.put(new JSONObject().put("id", m.id).put("name", fullName(m.first, m.last))
						.put("phone", m.mobile).put("email", m.email));
			list.put(new JSONObject().put("id", g.id).put("name", g.name).put("category", g.category)
					.put("subcategory", g.sub).put("members", members));
		}
		return list;
	}

	private Object groupMembers(JSONObject q) throws Exception {
		User u = user(q);
		Group g = groups.get(num(q, "groupid"));
		// the owner, and members told by an add_group_member push, read the list
		if (g == null || (g.owner != u.id && memberByMobile(g, u.mobile) == null))
			throw new Refused("Group not found");
		JSONObject members = new JSONObject();
		for (Member m : g.members.values())
			members.put(String.valueOf(m.id), new JSONObject().put("fname", m.first).put("lname", m.last)
					.put("email", m.email).put("mobile", m.mobile));
		return members;
	}

	private Object addMember(JSONObject q) throws Exception {
		User owner = user(q);
		Group g = ownGroup(owner, q);
		String mobile = mobile(str(q, "mobile"));
		if (mobile.length() != 10)
			throw new Refused("Please enter a valid 10 digit mobile number");
		return new JSONObject().put("memid", addMember(g, owner, str(q, "firstname"), str(q, "lastname"), mobile,
				str(q, "emailId"), str(q, "zipcode")).id);
	}

	/** The member of g with that mobile, added (and told by push when registered) if not yet there. */
	private Member addMember(Group g, User by, String first, String last, String mobile, String email, String zip) {
		Member m = memberByMobile(g, mobile);
		if (m != null)
			return m;
		m = new Member();
		m.id = ++lastMember;
		m.first = first;
		m.last = last;
		m.mobile = mobile;
		m.email = email;
		m.zip = zip;
		g.members.put(m.id, m);
		push(userByMobile(mobile), "add_group_member", "gid", g.id,
				fullName(by.first, by.last) + " added you to the group " + g.name);
		return m;
	}

	private Object deleteMember(JSONObject q) {
		Group g = groups.get(num(q, "groupid"));
		// the client puts the member id under "userid" (so no owner can be checked here)
		if (g == null || g.members.remove(num(q, "userid")) == null)
			throw new Refused("Member not found");
		return "Member deleted";
	}

	private Object createEvent(JSONObject q) throws Exception {
		User u = user(q);
		Event e = new Event();
		e.owner = u.id;
		e.gid = str(q, "def_event_gid").isEmpty() ? "0" : str(q, "def_event_gid");
		fill(e, q);
		e.id = ++lastEvent;
		events.put(e.id, e);
		// the people typed in for a group-wide event join its group (the client re-reads the group afterwards)
		List<Invitee> added = invite(e, u, q.optJSONArray("eventusers"), q.optJSONArray("adhoceventusers"),
				!"private".equals(e.type));
		for (Invitee i : added)
			push(userByMobile(i.mobile), "add_event", "eid", e.id, fullName(u.first, u.last) + " invited you to " + e.name);
		return eventReply(e);
	}

	private Object updateEvent(JSONObject q) throws Exception {
		User u = user(q);
		Event e = event(q, "event_id");
		if (e.owner != u.id)
			throw new Refused("Only the organizer can update this event");
		fill(e, q);
		if (!str(q, "get_noofguests").isEmpty())
			e.noOfGuests = str(q, "get_noofguests");
		JSONArray deleted = q.optJSONArray("deleted_eventusers");
		for (int i = 0; deleted != null && i < deleted.length(); i++) {
			int memberId = num(deleted.getJSONObject(i), "memberid");
			for (Invitee inv : new ArrayList<>(e.invitees))
				if (memberId != 0 && inv.memberId == memberId) {
					e.invitees.remove(inv);
					push(userByMobile(inv.mobile), "delete_event", "eid", e.id, e.name + " was removed from your calendar");
				}
		}
		List<Invitee> added = invite(e, u, q.optJSONArray("added_eventusers"), q.optJSONArray("added_adhoceventusers"),
				false);
		for (Invitee inv : e.invitees)
			if (added.contains(inv))
				push(userByMobile(inv.mobile), "add_event", "eid", e.id, fullName(u.first, u.last) + " invited you to " + e.name);
			else
				push(userByMobile(inv.mobile), "update_event", "eid", e.id, e.name + " has been updated");
		return eventReply(e);
	}

	private Object deleteEvent(JSONObject q) {
		User u = user(q);
		Event e = event(q, "eventid");
		if (e.owner == u.id) {
			e.cancelled = true;
			String reason = str(q, "reason");
			for (Invitee inv : e.invitees)
				push(userByMobile(inv.mobile), "delete_event", "eid", e.id, e.name + " has been cancelled"
						+ (reason.isEmpty() ? "" : ": " + reason));
			return "Event deleted";
		}
		// an invitee removes it from his own calendar only: he declines it
		invitee(e, u).status = "n";
		return "Event removed";
	}

	private Object acceptReject(JSONObject q) {
		User u = user(q);
		Event e = event(q, "eventid");
		Invitee inv = invitee(e, u);
		boolean accept = str(q, "status").equalsIgnoreCase("y");
		inv.status = accept ? "y" : "n";
		int guests;
		try {
			guests = Math.max(1, Integer.parseInt(str(q, "noofattendies")));
		} catch (NumberFormatException nfe) {
			guests = 1;
		}
		inv.guests = accept ? guests : 0;
		if (!str(q, "tagname").equalsIgnoreCase("null"))
			inv.tag = str(q, "tagname");
		return accept ? "Invitation accepted" : "Invitation declined";
	}

	private Object share(JSONObject q) {
		User u = user(q);
		Event e = event(q, "event_id");
		if (e.owner != u.id) {
			if (!"y".equals(invitee(e, u).status))
				throw new Refused("Accept the invitation before sharing this event");
			if ("private".equals(e.type))
				throw new Refused("Only the organizer can invite people to this event");
		}
		// when a group member shares a group event, the people he invites become members of the group
		List<Invitee> added = invite(e, users.get(e.owner), q.optJSONArray("eventusers"),
				q.optJSONArray("adhoceventusers"), "semi-private".equals(e.type));
		String intro = str(q, "introduction");
		for (Invitee i : added)
			push(userByMobile(i.mobile), "add_event", "eid", e.id, fullName(u.first, u.last) + " invited you to " + e.name
					+ (intro.isEmpty() ? "" : ": " + intro));
		int[] t = totals(e);
		return "Invitation sent to " + added.size() + " people, " + t[4] + " are attending, " + t[3] + " are undecided";
	}

	private Object pending(User u) throws Exception {
		List<Event> list = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (Event e : events.values()) {
			Invitee inv = inviteeOf(e, u.mobile);
			if (!e.cancelled && e.end >= now && inv != null && inv.status.equals("p"))
				list.add(e);
		}
		return eventList(list, u, Integer.MAX_VALUE);
	}

	private Object next64(JSONObject q) throws Exception {
		User u = user(q);
		return eventList(accepted(u, numLong(q, "starttimeinGMT"), Long.MAX_VALUE), u, 64);
	}

	private Object inTimeRange(JSONObject q) throws Exception {
		User u = user(q);
		// the client sends midnight of the month's last day as the end: that whole day belongs to the range
		return eventList(accepted(u, numLong(q, "starttimeinGMT"), numLong(q, "endtimeinGMT") + 86400), u,
				Integer.MAX_VALUE);
	}

	private Object details(JSONObject q) throws Exception {
		User u = user(q);
		List<Event> list = new ArrayList<>();
		for (String id : str(q, "event_id").split(",")) {
			Event e = events.get(Integer.parseInt(id.trim()));
			if (e != null && !e.cancelled && (e.owner == u.id || inviteeOf(e, u.mobile) != null))
				list.add(e);
		}
		if (list.isEmpty())
			throw new Refused("This event is no longer available");
		return eventList(list, u, Integer.MAX_VALUE);
	}

	private Object sendMessage(JSONObject q) {
		User u = user(q);
		String text = str(q, "message");
		if (text.isEmpty())
			throw new Refused("Please enter a message");
		List<String> mobiles = new ArrayList<>();
		String action, idKey;
		int id;
		String alert;
		if (!str(q, "event_id").isEmpty()) {
			Event e = event(q, "event_id");
			if (e.owner != u.id && invitee(e, u) != null && "n".equalsIgnoreCase(e.allowMsg))
				throw new Refused("The organizer does not allow messages for this event");
			mobiles.add(users.get(e.owner).mobile);
			for (Invitee inv : e.invitees)
				if (!inv.status.equals("n"))
					mobiles.add(inv.mobile);
			action = "event_message";
			idKey = "eid";
			id = e.id;
			alert = fullName(u.first, u.last) + " about " + e.name + ": " + text;
		} else {
			Group g = groups.get(num(q, "group_id"));
			if (g == null || (g.owner != u.id && memberByMobile(g, u.mobile) == null))
				throw new Refused("Group not found");
			mobiles.add(users.get(g.owner).mobile);
			for (Member m : g.members.values())
				mobiles.add(m.mobile);
			action = "group_message";
			idKey = "gid";
			id = g.id;
			alert = fullName(u.first, u.last) + " to " + g.name + ": " + text;
		}
		int sent = 0;
		for (String m : new LinkedHashSet<>(mobiles)) {
			User to = userByMobile(m);
			if (to != null && to != u) {
				push(to, action, idKey, id, alert);
				sent++;
			}
		}
		return "Message sent to " + sent + (sent == 1 ? " person" : " people");
	}

	// ---------------------------------------------------------------- events

	/** Sets the fields create and update share. */
	private void fill(Event e, JSONObject q) throws Exception {
		if (str(q, "eventname").isEmpty())
			throw new Refused("Please enter the event title");
		long st = numLong(q, "event_st_time"), end = numLong(q, "event_end_time");
		if (end < st)
			throw new Refused("The event cannot end before it starts");
		e.name = str(q, "eventname");
		e.st = st;
		e.end = end;
		e.venue = str(q, "venue");
		e.text = str(q, "apptext");
		e.type = str(q, "event_type").toLowerCase();
		e.twoWay = str(q, "two_way_event").isEmpty() ? "y" : str(q, "two_way_event");
		e.allowMsg = str(q, "allow_attendee_messaging").isEmpty() ? "y" : str(q, "allow_attendee_messaging");
		// offsets in seconds before the start, as a JSON array or as the text of one
		Object rem = q.opt("reminders");
		JSONArray offsets = rem instanceof JSONArray ? (JSONArray) rem : new JSONArray(rem == null ? "[]" : rem.toString());
		e.offsets.clear();
		for (int i = 0; i < offsets.length(); i++)
			e.offsets.add(Long.parseLong(offsets.getString(i).trim()));
	}

	/** Adds the people named by member id and the ad-hoc ones as pending invitees; returns the new ones. */
	private List<Invitee> invite(Event e, User owner, JSONArray byId, JSONArray adhoc, boolean adhocJoinGroup) {
		List<Invitee> added = new ArrayList<>();
		for (int i = 0; byId != null && i < byId.length(); i++) {
			int id = num(byId.optJSONObject(i), "memberid");
			for (Group g : groups.values())
				if (g.members.containsKey(id)) {
					Member m = g.members.get(id);
					addInvitee(e, owner, m.id, m.first, m.last, m.mobile, added);
				}
		}
		Group group = groups.get(parseInt(e.gid));
		if (group != null && group.owner != owner.id)
			group = null;
		for (int i = 0; adhoc != null && i < adhoc.length(); i++) {
			JSONObject a = adhoc.optJSONObject(i);
			String mobile = mobile(str(a, "mobile"));
			if (mobile.length() != 10)
				continue;
			int memberId = 0;
			if (adhocJoinGroup && group != null)
				memberId = addMember(group, owner, str(a, "firstname"), str(a, "lastname"), mobile, str(a, "emailId"),
						str(a, "zipcode")).id;
			addInvitee(e, owner, memberId, str(a, "firstname"), str(a, "lastname"), mobile, added);
		}
		return added;
	}

	private void addInvitee(Event e, User owner, int memberId, String first, String last, String mobile, List<Invitee> added) {
		if (mobile.equals(owner.mobile) || inviteeOf(e, mobile) != null)
			return;
		Invitee inv = new Invitee();
		inv.memberId = memberId;
		inv.first = first;
		inv.last = last;
		inv.mobile = mobile;
		e.invitees.add(inv);
		added.add(inv);
	}

	/** Events owned or accepted by u, not cancelled, starting in [from, to), by start time. */
	private List<Event> accepted(User u, long from, long to) {
		List<Event> list = new ArrayList<>();
		for (Event e : events.values()) {
			Invitee inv = inviteeOf(e, u.mobile);
			if (!e.cancelled && e.st >= from && e.st < to && (e.owner == u.id || (inv != null && inv.status.equals("y"))))
				list.add(e);
		}
		return list;
	}

	private JSONArray eventList(List<Event> list, User viewer, int max) throws Exception {
		list.sort((a, b) -> Long.compare(a.st, b.st));
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size() && i < max; i++)
			out.put(eventJson(list.get(i), viewer));
		return out;
	}

	/** The event object that every event list of the service carries, as seen by viewer. */
	private JSONObject eventJson(Event e, User viewer) throws Exception {
		User owner = users.get(e.owner);
		int[] t = totals(e);
		JSONArray reminders = new JSONArray();
		long now = System.currentTimeMillis() / 1000, next = 0;
		for (long off : e.offsets) {
			reminders.put(e.st - off);
			if (e.st - off > now && (next == 0 || e.st - off < next))
				next = e.st - off;
		}
		JSONArray invitees = new JSONArray();
		for (Invitee inv : e.invitees)
			invitees.put(new JSONObject().put("name", fullName(inv.first, inv.last)).put("mobile", inv.mobile)
					.put("inviteeID", inv.memberId).put("accepted", inv.status).put("total_guests", String.valueOf(inv.guests)));
		String shareable = "private".equals(e.type) ? "n" : "y";
		return new JSONObject().put("eventid", e.id).put("eventname", e.name)
				.put("event_st_time", String.valueOf(e.st)).put("event_end_time", String.valueOf(e.end))
				.put("app_text", e.text).put("venue", e.venue).put("two_way_event", e.twoWay)
				.put("event_shareable", shareable).put("event_sharable", shareable).put("event_type", e.type)
				.put("event_owner", e.owner == viewer.id ? "y" : "n").put("get_noofguests", e.noOfGuests)
				.put("allow_attendee_messaging", e.allowMsg).put("def_event_gid", e.gid)
				.put("total_invitees", String.valueOf(t[0])).put("total_acceptance", String.valueOf(t[1]))
				.put("total_declines", String.valueOf(t[2])).put("total_undecided", String.valueOf(t[3]))
				.put("total_attending", String.valueOf(t[4])).put("noofrems", String.valueOf(e.offsets.size()))
				.put("firetime", String.valueOf(next)).put("reminders", reminders)
				.put("twowayevent", new JSONObject().put("twowayeventResponse", "n").put("tagname", "").put("participantname", ""))
				.put("from", new JSONObject().put("name", fullName(owner.first, owner.last)).put("mobile", owner.mobile))
				.put("invitees", invitees);
	}

	/** invitees, accepted, declined, undecided, attending (guests of those who accepted) */
	private static int[] totals(Event e) {
		int[] t = new int[5];
		for (Invitee inv : e.invitees) {
			t[0]++;
			t[inv.status.equals("y") ? 1 : inv.status.equals("n") ? 2 : 3]++;
			if (inv.status.equals("y"))
				t[4] += inv.guests;
		}
		return t;
	}

	private static JSONObject eventReply(Event e) throws Exception {
		JSONArray fire = new JSONArray();
		for (long off : e.offsets)
			fire.put(e.st - off);
		return new JSONObject().put("event_id", e.id).put("reminders", fire);
	}

	private Event event(JSONObject q, String key) {
		Event e = events.get(num(q, key));
		if (e == null || e.cancelled)
			throw new Refused("This event is no longer available");
		return e;
	}

	private static Invitee inviteeOf(Event e, String mobile) {
		for (Invitee inv : e.invitees)
			if (inv.mobile.equals(mobile))
				return inv;
		return null;
	}

	private static Invitee invitee(Event e, User u) {
		Invitee inv = inviteeOf(e, u.mobile);
		if (inv == null)
			throw new Refused("You are not invited to this event");
		return inv;
	}

	private int pendingCount(User u) {
		int n = 0;
		long now = System.currentTimeMillis() / 1000;
		for (Event e : events.values()) {
			Invitee inv = inviteeOf(e, u.mobile);
			if (!e.cancelled && e.end >= now && inv != null && inv.status.equals("p"))
				n++;
		}
		return n;
	}

	// ---------------------------------------------------------------- people, gateways

	private User user(JSONObject q) {
		User u = users.get(num(q, "userid"));
		if (u == null)
			throw new Refused("Unknown user, please log in again");
		return u;
	}

	private User userByMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	private Group ownGroup(User u, JSONObject q) {
		Group g = groups.get(num(q, "groupid"));
		if (g == null || g.owner != u.id)
			throw new Refused("Group not found");
		return g;
	}

	private static Member memberByMobile(Group g, String mobile) {
		for (Member m : g.members.values())
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	/** The device's GCM token is the part of "deviceid" after "##"; one device holds one account's pushes. */
	private void setToken(User u, JSONObject q) {
		String id = str(q, "deviceid");
		String token = id.contains("##") ? id.substring(id.indexOf("##") + 2) : "";
		if (token.isEmpty())
			return;
		for (User other : users.values())
			if (token.equals(other.token))
				other.token = "";
		u.token = token;
	}

	private void sendSms(User u) {
		Sms m = new Sms(u.mobile, "Your ZeeCal activation code is " + u.code);
		sms.add(m);
		if (echo != null)
			echo.println(m);
	}

	private void push(User to, String action, String idKey, int id, String alert) {
		if (to == null || to.token.isEmpty())
			return;
		Map<String, String> extras = new LinkedHashMap<>();
		try {
			extras.put("aps", new JSONObject().put("alert", alert).put("badge", String.valueOf(pendingCount(to))).toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		extras.put("action", action);
		extras.put(idKey, String.valueOf(id));
		pushes.computeIfAbsent(to.token, k -> new ArrayList<>()).add(extras);
		if (echo != null)
			echo.println("Push to " + to.token + ": " + extras);
	}

	// ---------------------------------------------------------------- values

	/** A text value; the client writes absent values as "null". */
	private static String str(JSONObject o, String key) {
		String s = o == null ? "" : o.optString(key, "").trim();
		return s.equals("null") ? "" : s;
	}

	private static int num(JSONObject o, String key) { return parseInt(str(o, key)); }

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long numLong(JSONObject o, String key) {
		try {
			return Long.parseLong(str(o, key));
		} catch (NumberFormatException e) {
			throw new Refused("Invalid time");
		}
	}

	/** Address-book numbers may hold spaces, brackets or +: the last 10 digits name the person. */
	private static String mobile(String s) {
		String digits = s.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	private static String fullName(String first, String last) {
		return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
	}
}
