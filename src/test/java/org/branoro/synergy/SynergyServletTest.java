/*
 * Integration tests that start an SMTP server and an embedded Jetty once per class, then exercise
 * the webapp through a cookie-keeping HTTP client. Each test gets a fresh client, so it starts
 * logged out and usually calls login first. Assertions check returned HTML, redirect Location
 * headers, captured mail and rows read straight from the database through value. Titles carry a
 * nanoTime suffix, so runs sharing one database can find their own meetings.
 */
package org.branoro.synergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Drives the jobs over HTTP against the webapp as jetty:run joins it (web.xml, jetty-env.xml),
 * with MariaDB loaded from src/main/sql/synergy.sql and GreenMail on the port jetty-env.xml names.
 */
public class SynergyServletTest {
	static Server server;
	static GreenMail mail;
	static String base;
	HttpClient client;

	@BeforeClass
	public static void start() throws Exception {
		// Started before Jetty so it is already listening when any test posts a meeting.
		mail = new GreenMail(new ServerSetup(2525, "localhost", "smtp"));
		mail.start();
		// Port 0 lets the OS pick a free port; base is built from the port actually bound once
		// start returns.
		server = new Server(0);
		WebAppContext wac = new WebAppContext("src/main/webapp", "/app");
		// These configurations read WEB-INF/web.xml and bind the JNDI resources declared for the
		// environment.
		wac.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration() });
		// Makes server.start() throw if the webapp fails to deploy, so the whole class fails at
		// once.
		wac.setThrowUnavailableOnStartupException(true);
		server.setHandler(wac);
		server.start();
		base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/app";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		mail.stop();
	}

	@Before
	public void newClient() {
		// A new cookie store per test means no session carries over from an earlier test.
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	HttpResponse<String> post(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Test passwords follow the pattern username-pw. A successful login answers 302, and the
	 * client keeps the session cookie.
	 */
	void login(String username) throws Exception {
		assertEquals(302, post("/", "username=" + username + "&password=" + username + "-pw").statusCode());
	}

	/** alice important and active, bob active, carol other */
	static final String PEOPLE = "&ip=1&ap=1&ap=2&oa=3";

	/**
	 * Fixed 10:00 to 11:30 slot in room 2. beginDate is a parameter so a test can send a malformed
	 * date. people is appended as is, so it must be empty or start with &.
	 */
	HttpResponse<String> postMeeting(String title, String beginDate, String people) throws Exception {
		return post("/new-meeting", "title=" + title + "&begin_date=" + beginDate + "&begin_time=10:00+AM"
				+ "&end_date=12/18/26&end_time=11:30+AM&room=2&description=Plans" + people);
	}

	/**
	 * Takes the id from the link to the new meeting on the result page: /meeting/42">New123< gives
	 * 42. The title goes into the regex unescaped, which works because titles are letters and
	 * digits.
	 */
	int newMeeting(String title, String people) throws Exception {
		String page = postMeeting(title, "12/18/26", people).body();
		Matcher m = Pattern.compile("/meeting/(\\d+)\">" + title + "<").matcher(page);
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * The nanoTime suffix keeps titles distinct across tests and repeated runs.
	 */
	static String title(String kind) {
		return kind + System.nanoTime();
	}

	/**
	 * Opens its own connection, binds the single parameter and returns column 1 of the first row
	 * as text. A count(*) query yields "0" when nothing matches.
	 */
	static String value(String sql, Object param) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/synergy", "synergy", "synergy");
				PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setObject(1, param);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void staticFileIsServed() throws Exception {
		HttpResponse<String> r = get("/shared/style.css");
		assertEquals(200, r.statusCode());
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/webapp/shared/style.css"))), r.body());
	}

	@Test
	public void loginAsksChecksAndRedirectsBack() throws Exception {
		// An unauthenticated GET gets the login form instead of the page.
		assertTrue(get("/equipment").body().contains("name=\"password\""));
		assertTrue(post("/equipment", "username=alice&password=wrong").body().contains("Invalid username or password"));
		String missing = post("/equipment", "username=alice").body();
		// A missing password shows the form again without an error message.
		assertTrue(missing.contains("name=\"password\"") && !missing.contains("Invalid"));
		HttpResponse<String> r = post("/equipment", "username=alice&password=alice-pw");
		assertEquals(302, r.statusCode());
		// After login, the redirect goes back to the page first requested.
		assertEquals(base + "/equipment", r.headers().firstValue("Location").get());
		assertTrue(get("/equipment").body().contains("<h1>Equipment</h1>"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		login("alice");
		HttpResponse<String> r = get("/logout");
		assertEquals(302, r.statusCode());
		assertEquals(base, r.headers().firstValue("Location").get());
		assertTrue(get("/").body().contains("<h1>Log in</h1>"));
	}

	@Test
	public void homeListsMeetings() throws Exception {
		login("bob");
		String title = title("Home");
		newMeeting(title, PEOPLE);
		// Times render with a trailing .0, as a Timestamp's string form does. Room 2 shows as
		// Green room.
		assertTrue(get("/").body().contains(title + "</a></td><td>2026-12-18 10:00:00.0</td><td>2026-12-18 11:30:00.0</td><td>Green room</td>"));
	}

	@Test
	public void newMeetingIsStoredAndMailed() throws Exception {
		login("alice");
		String form = get("/new-meeting").body();
		assertTrue(form.contains("<option value=\"2\">Green room</option>") && form.contains("name=\"oa\" value=\"3\""));
		// Clears earlier tests' mail so the wait and message [0] concern this meeting only.
		mail.purgeEmailFromAllMailboxes();
		int id = newMeeting(title("New"), PEOPLE);
		// Each entry is username, important, active; PEOPLE gives alice 1 1, bob 0 1, carol 0 0.
		assertEquals("alice 1 1;bob 0 1;carol 0 0", value("select group_concat(concat_ws(' ', u.username, p.important_bit, p.active_bit)"
				+ " order by u.username separator ';') from Participant p join User u on u.id = p.user_id where p.meeting_id = ?", id));
		// GreenMail keeps one copy per recipient, so one mail to three addresses reaches the count
		// of 3.
		assertTrue(mail.waitForIncomingEmail(5000, 3));
		MimeMessage m = mail.getReceivedMessages()[0];
		assertEquals("New Meeting Participation", m.getSubject());
		assertEquals("alice@mail.example, bob@mail.example, carol@mail.example", InternetAddress.toString(m.getRecipients(Message.RecipientType.TO)));
		// A meeting with no participants must still be created and linked on the result page.
		newMeeting(title("Nobody"), "");
	}

	@Test
	public void failedMailReleasesTheConnection() throws Exception {
		login("alice");
		String connected = "select variable_value from information_schema.global_status where variable_name = ?";
		// Counts database connections before the request, so a connection left open would show as
		// a higher count afterwards.
		String before = value(connected, "THREADS_CONNECTED");
		// With SMTP stopped, the mail step fails and the request must answer 500.
		mail.stop();
		try {
			assertEquals(500, postMeeting(title("Unmailed"), "12/18/26", PEOPLE).statusCode());
		} finally {
			// reset() restarts GreenMail so later tests can send mail again.
			mail.reset();
		}
		// Polls up to 50 times at 100 ms, about 5 seconds, for the count to settle back.
		for (int x = 0; x < 50 && !before.equals(value(connected, "THREADS_CONNECTED")); x++)
			Thread.sleep(100);
		assertEquals(before, value(connected, "THREADS_CONNECTED"));
	}

	@Test
	public void badDateSendsTheFormBackAndStoresNothing() throws Exception {
		login("alice");
		String title = title("Bad");
		// A dotted date does not match the form's format, so the form is returned, and a count of
		// 0 shows nothing was stored.
		String page = postMeeting(title, "18.12.2026", PEOPLE).body();
		assertTrue(page.contains("name=\"begin_date\"") && !page.contains("Meeting created"));
		assertEquals("0", value("select count(*) from Meeting where title = ?", title));
	}

	@Test
	public void equipmentIsListed() throws Exception {
		login("carol");
		// Names and order must match the equipment rows in the database.
		assertTrue(get("/equipment").body().contains("<li>Projector</li>\n<li>Whiteboard</li>\n<li>Video phone</li>"));
	}

	@Test
	public void myMeetingsShowTheRole() throws Exception {
		login("alice");
		String title = title("Mine");
		int id = newMeeting(title, PEOPLE);
		// Roles appear after the link; PEOPLE makes alice both important and active.
		assertTrue(get("/meeting/").body().contains("/meeting/" + id + "\">" + title + "</a> (important) (active)</li>"));
	}

	@Test
	public void oneMeetingOnlyForItsParticipants() throws Exception {
		login("alice");
		String title = title("One");
		String page = get("/meeting/" + newMeeting(title, PEOPLE)).body();
		assertTrue(page, page.contains("<h1>" + title + "</h1>") && page.contains("Green room") && page.contains("Your role: important active"));
		// Only carol takes part here, so alice, who is logged in, is refused.
		page = get("/meeting/" + newMeeting(title("Other"), "&oa=3")).body();
		assertTrue(page.contains("You are not a participant of this meeting."));
	}

	@Test
	public void unknownPathIsNotFound() throws Exception {
		HttpResponse<String> r = get("/no/such/page");
		assertEquals(404, r.statusCode());
		assertTrue(r.body().contains("<h1>Not found</h1>"));
	}
}
