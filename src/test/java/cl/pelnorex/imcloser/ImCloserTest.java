/*
 * Tests the closer end to end against a Switch process started in a separate JVM, which prints its
 * port first and then one line per multicast it delivers. Main runs as a child process configured
 * by -D options and is judged by its output and exit code. ServerApp runs in this JVM, and the
 * test calls its handlers directly instead of waiting for a timer. The main helper reads
 * switchUri, so startSwitch must run before it.
 */
package cl.pelnorex.imcloser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

public class ImCloserTest {
	private Process switchProcess;
	private BufferedReader switchOutput;
	private String switchUri;

	private static Process java(String... args) throws Exception {
		// Uses the running JVM's own java binary; the relative classpath assumes the working
		// directory is the project root.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes"));
		command.addAll(List.of(args));
		// Merges stderr into stdout, so lines() also sees error text such as the missing-parameter
		// message.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private static List<String> lines(Process process) {
		// Reads to end of stream, so it blocks until the child closes its output, normally at
		// exit.
		return new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
	}

	private void startSwitch() throws Exception {
		switchProcess = java("cl.netswitch.standin.Switch", "0", "user", "secret", "HUB:IMSER", "K01",
				"K01A000001", "X02A000002", "X02C000003", "X02S000004", "X02Z000005");
		switchOutput = new BufferedReader(new InputStreamReader(switchProcess.getInputStream(), StandardCharsets.UTF_8));
		switchUri = "tcp://localhost:" + switchOutput.readLine().replaceAll("\\D", "");
	}

	/** The multicasts that the switch has delivered: it prints each before it answers the sender. */
	private List<String> delivered() throws Exception {
		List<String> lines = new ArrayList<>();
		// Stops at the first moment nothing is buffered, so it returns an empty list when nothing
		// was delivered.
		while (switchOutput.ready())
			lines.add(switchOutput.readLine());
		return lines;
	}

	@After
	public void stopSwitch() {
		// Null in tests that never start the switch.
		if (switchProcess != null)
			switchProcess.destroy();
	}

	private Process main(String... settings) throws Exception {
		List<String> args = new ArrayList<>(List.of("-Dswitchuri=" + switchUri, "-Dusername=user", "-Dpassword=secret"));
		args.addAll(List.of(settings));
		// The settings go before the class name so the JVM takes them as options; a repeated key
		// keeps its last value, which lets a setting override the defaults above.
		args.add("cl.pelnorex.imcloser.Main");
		return java(args.toArray(new String[0]));
	}

	@Test
	public void mainListsSkipsKeptAndStops() throws Exception {
		startSwitch();
		Process list = main("-Dkeep=K01");
		assertEquals(List.of("Multicast Admin=[X02A000002]", "Multicast Session=[X02C000003]", "Multicast Service=[X02S000004]"), lines(list));
		assertEquals(0, list.waitFor());
		Process stop = main("-Daction=stop");
		// Listing sends no multicasts: the switch prints none until the stop run, whose four
		// multicasts include the kept K01 object because stop is given no keep setting.
		assertEquals(4, lines(stop).size());
		assertEquals(0, stop.waitFor());
		assertEquals(List.of("K01A000001 IMA_ENDADMIN [K01A000001]", "X02A000002 IMA_ENDADMIN [X02A000002]",
				"X02C000003 IMC_ENDSESSION [X02C000003               ]", "X02S000004 IMS_ENDSERVICE [X02S000004]"), delivered());
	}

	@Test
	public void mainWithEmptySwitchUriExitsWithOne() throws Exception {
		Process main = main("-Dswitchuri=");
		assertTrue(String.join("\n", lines(main)).contains("Missing 'switchuri' parameter"));
		assertEquals(1, main.waitFor());
	}

	private ServerApp serverApp(String stopIntervalMins) throws Exception {
		startSwitch();
		System.setProperty("imcloser.layouts.url", "file:layouts/*.asp");
		// These properties stay set for the rest of the JVM, so each call sets both to keep tests
		// independent of order.
		System.setProperty("imcloser.stop.interval.mins", stopIntervalMins);
		ServerApp app = new ServerApp();
		app.connect("IMCLOSER", switchUri, "user", "secret");
		app.handleInitialize();
		app.handleTimer();
		return app;
	}

	@Test
	public void serverAppEndsForeignObjectsOncePerInterval() throws Exception {
		// The timer already ran once in serverApp, so this second call within ten minutes must add
		// nothing.
		serverApp("10").handleTimer();
		assertEquals(List.of("X02A000002 IMA_ENDADMIN [X02A000002]", "X02C000003 IMC_ENDSESSION [X02C000003               ]",
				"X02S000004 IMS_ENDSERVICE [X02S000004]"), delivered());
	}

	@Test
	public void serverAppWithZeroStopIntervalSendsNothing() throws Exception {
		serverApp("0");
		assertEquals(List.of(), delivered());
	}
}
