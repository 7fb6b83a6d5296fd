/*
 * Drives SignalSimulatorFrame through its own Swing window and compares what it printed with a
 * captured System.out. Helpers walk the component tree of the frame titled 'DIP Signal Simulator'
 * to find buttons and text fields. NoExit, installed for the whole class, turns System.exit into a
 * SecurityException, which exitOf catches and returns. Before each test the JVM-wide DipFactory
 * maps are cleared and a new frame is built; after each test stdout is restored and every frame is
 * disposed.
 */
package cern.dip.g.client

import cern.dip.DipFactory

import java.awt.Container
import java.awt.Frame
import java.awt.event.WindowEvent
import java.security.Permission
import javax.swing.AbstractButton
import javax.swing.JList
import javax.swing.JTextField

import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

class SignalSimulatorFrameTest {

	/** Turns the System.exit of closeSimulator into a SecurityException, so the test JVM lives on. */
	static class NoExit extends SecurityManager {
		/**
		 * The body is empty, so every other permission is granted and only exit is blocked.
		 */
		void checkPermission(Permission perm) {}
		void checkExit(int status) { throw new SecurityException("exit ${status}") }
	}

	static SecurityManager previous
	ByteArrayOutputStream out = new ByteArrayOutputStream()
	/**
	 * Taken when the test instance is made, before open redirects System.out.
	 */
	PrintStream stdout = System.out
	SignalSimulatorFrame simulator

	@BeforeClass
	static void blockExit() {
		previous = System.securityManager
		System.securityManager = new NoExit()
	}

	@AfterClass
	static void allowExit() {
		System.securityManager = previous
	}

	@Before
	void open() {
		// each test starts with no publication or subscription left in the JVM by another
		DipFactory.publications.clear()
		DipFactory.subscriptions.clear()
		simulator = new SignalSimulatorFrame()
		// System.out is redirected only after the frame is built, so anything the constructor
		// prints is not captured.
		System.out = new PrintStream(out, true)
	}

	@After
	void close() {
		System.out = stdout
		Frame.frames*.dispose()
	}

	private Frame window() {
		// Disposed frames stay in Frame.frames, so the displayable check skips frames left by
		// earlier tests.
		Frame.frames.find { it.displayable && it.title == 'DIP Signal Simulator' }
	}

	private List components() {
		def all = []
		def walk
		// walk is declared before it is assigned so that the closure can call itself on each
		// child.
		walk = { c -> all << c; if (c instanceof Container) c.components.each(walk) }
		walk(window())
		all
	}

	private void click(String text) {
		components().find { it instanceof AbstractButton && it.text == text }.doClick(0)
	}

	private List<JTextField> fields() {
		components().findAll { it instanceof JTextField }
	}

	private List<String> lines() {
		out.toString().readLines()
	}

	/** Runs the action and returns the message of the SecurityException that NoExit raised, or null. */
	private static String exitOf(Closure action) {
		try {
			action()
		} catch (SecurityException e) {
			return e.message
		}
		null
	}

	@Test
	void windowOpensWithListAndEditPanel() {
		assert window().JMenuBar.getMenu(0).text == 'File'
		assert components().find { it instanceof JList }.model.getElementAt(0) == 'dip.test.item1'
		assert fields()*.text == ['dip.test', '5']
	}

	@Test
	void addUpdatePrintsTheNameTypedAfterAddAPublication() {
		// Sets every text field to 'other'; 'Add a publication' must then put back the defaults.
		fields()*.text = 'other'
		click('Add a publication')
		assert fields()*.text == ['dip.test', '5']
		fields()[0].text = 'dip.mine'
		click('Add / Update')
		assert lines() == ['adding subscriptiondip.mine']
	}

	@Test
	void refreshNowRegistersOnceThenRequestsUpdateAndSendsTheNextValue() {
		click('Refresh now')
		def sub = simulator.sub
		// The first click connects and handles value 0. The second click keeps the same sub, is
		// handed 0 again, then receives 1.
		assert lines() == ['connected', 'handleMessage : 0']
		click('Refresh now')
		assert simulator.sub.is(sub)
		assert lines() == ['connected', 'handleMessage : 0', 'handleMessage : 0', 'handleMessage : 1']
	}

	@Test
	void updatePublicationBeforeRegistrationSendsNothing() {
		simulator.updatePublication()
		assert simulator.pubIndex == 0
		assert lines() == []
	}

	@Test
	void closingTheWindowDestroysTheSubscriptionAndExits() {
		click('Refresh now')
		assert exitOf { window().dispatchEvent(new WindowEvent(window(), WindowEvent.WINDOW_CLOSING)) } == 'exit 0'
		assert lines() == ['connected', 'handleMessage : 0', 'Destroyed subscription']
		// With the subscription destroyed, a later update prints nothing more.
		simulator.updatePublication()
		assert lines().size() == 3
	}

	@Test
	void closeSimulatorWithoutSubscriptionOnlyExits() {
		assert exitOf { simulator.closeSimulator() } == 'exit 0'
		assert lines() == []
	}

	@Test
	void fileExitClosesTheWindowDestroysTheSubscriptionAndExits() {
		click('Refresh now')
		def frame = window()
		// Clicks the first item of the File menu.
		def exit = exitOf { frame.JMenuBar.getMenu(0).getItem(0).doClick(0) }
		assert !frame.displayable
		assert exit == 'exit 0'
		assert lines() == ['connected', 'handleMessage : 0', 'Destroyed subscription']
	}
}
