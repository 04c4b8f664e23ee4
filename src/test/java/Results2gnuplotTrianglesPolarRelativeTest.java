/*
 * Exercises the program by setting its static hammer and relative flags, writing input files into
 * the working folder, calling main, then parsing the output file into rows of doubles. The @Before
 * hook deletes leftover inputs and outputs, and the @After hook restores the flags to the values
 * main uses when the tests call it directly. Expected values follow from the inputs: relative runs
 * should give a ratio of 2, and absolute runs on FLAT should give 2, which is log10 of 100.
 * GetSmoothVal, hammer_x and hammer_y are also checked directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Runs main in Surefire's working folder (target/run), writing the input files it reads there.
 */

public class Results2gnuplotTrianglesPolarRelativeTest {

	/**
	 * Each INPUT value is exactly twice the REFERENCE value at the same first two columns, so a
	 * relative run should give 2.0 at every grid point, for example 6 / 3 at 50 0.
	 */
	static final String[] INPUT = { "10 0 2", "10 90 4", "10 180 2", "10 270 4", "50 0 6", "50 90 8", "50 180 6", "50 270 8" };
	static final String[] REFERENCE = { "10 0 1", "10 90 2", "10 180 1", "10 270 2", "50 0 3", "50 90 4", "50 180 3", "50 270 4" };
	/**
	 * A constant 100 makes any interpolation return 100, so the third output column in absolute
	 * runs is 2.0 everywhere.
	 */
	static final String[] FLAT = { "10 0 100", "10 90 100", "10 180 100", "10 270 100" };

	@Before
	public void emptyFolder() {
		// Only names prefixed MSNsR_v6 or results_ are removed, so a reference file written by one
		// test cannot satisfy another test's run.
		for (File f : new File(".").listFiles())
			if (f.getName().startsWith("MSNsR_v6") || f.getName().startsWith("results_"))
				f.delete();
	}

	@After
	public void defaultFlags() {
		Results2gnuplotTrianglesPolarRelative.hammer = false;
		// The missing-file test calls main without run, so it depends on relative being true to
		// read the reference file and to name results_polar_relative.
		Results2gnuplotTrianglesPolarRelative.relative = true;
	}

	static void write(String name, String... lines) throws Exception {
		Files.write(Paths.get(name), Arrays.asList(lines));
	}

	/**
	 * Every output line must hold only numbers, because a blank line splits into one empty token
	 * and Double.parseDouble would throw.
	 */
	static List<double[]> run(boolean hammer, boolean relative, String output) throws Exception {
		Results2gnuplotTrianglesPolarRelative.hammer = hammer;
		Results2gnuplotTrianglesPolarRelative.relative = relative;
		Results2gnuplotTrianglesPolarRelative.main(new String[0]);
		List<double[]> rows = new ArrayList<double[]>();
		for (String line : Files.readAllLines(Paths.get(output)))
			rows.add(Arrays.stream(line.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray());
		return rows;
	}

	static void assertColumn(List<double[]> rows, int column, double expected) {
		for (double[] row : rows)
			assertEquals(expected, row[column], 1e-9);
	}

	@Test
	public void defaultRunWritesRatioOnPolarGrid() throws Exception {
		write("MSNsR_v6.dat", INPUT);
		write("MSNsR_v6_reference.dat", REFERENCE);
		List<double[]> rows = run(false, true, "results_polar_relative.dat");
		// 46 points per axis from -90 to 90 means a step of 4 degrees, since 180 / 45 = 4.
		assertEquals(46 * 46, rows.size());
		assertArrayEquals(new double[] { -90.0, -90.0, 2.0 }, rows.get(0), 1e-9);
		assertArrayEquals(new double[] { 90.0, 90.0, 2.0 }, rows.get(rows.size() - 1), 1e-9);
		assertColumn(rows, 2, 2.0);
		// The temporary file must be gone once main returns.
		assertFalse(new File("results_polar_relative.tmp").exists());
	}

	@Test
	public void polarAbsoluteWritesLog10WithoutReference() throws Exception {
		write("MSNsR_v6.dat", FLAT);
		List<double[]> rows = run(false, false, "results_polar.dat");
		assertEquals(46 * 46, rows.size());
		assertColumn(rows, 2, 2.0);
	}

	@Test
	public void hammerAbsoluteWritesFourColumnsWithoutOrigin() throws Exception {
		write("MSNsR_v6.dat", FLAT);
		List<double[]> rows = run(true, false, "results_hammer.dat");
		// That is 101 x-values times 26 y-values, minus the single point at x near 0 and y = 0
		// that the loop below requires to be absent.
		assertEquals(101 * 26 - 1, rows.size());
		assertArrayEquals(new double[] { -2.0, 0.0, 2.0, 0.0 }, rows.get(0), 1e-9);
		assertArrayEquals(new double[] { 2.0, 1.0, 2.0, 0.0 }, rows.get(rows.size() - 1), 1e-9);
		for (double[] row : rows)
			assertFalse(Math.abs(row[0]) < 0.00001 && row[1] == 0.0);
		assertColumn(rows, 2, 2.0);
	}

	@Test
	public void hammerRelativeWritesRatio() throws Exception {
		write("MSNsR_v6.dat", INPUT);
		write("MSNsR_v6_reference.dat", REFERENCE);
		List<double[]> rows = run(true, true, "results_hammer_relative.dat");
		assertEquals(101 * 26 - 1, rows.size());
		assertColumn(rows, 2, 2.0);
		// In the hammer relative output, the fourth column is 0 at every point.
		assertColumn(rows, 3, 0.0);
	}

	@Test
	public void missingInputOrReferenceWritesNothing() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Stdout is captured so the exit messages can be checked, and it is restored in finally
		// even if an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			write("MSNsR_v6_reference.dat", REFERENCE);
			Results2gnuplotTrianglesPolarRelative.main(new String[0]);
			assertTrue(printed.toString().contains("MSNsR_v6.dat not found, exiting..."));
			// The reference file is removed so the second run has the input file only.
			new File("MSNsR_v6_reference.dat").delete();
			write("MSNsR_v6.dat", INPUT);
			Results2gnuplotTrianglesPolarRelative.main(new String[0]);
			assertTrue(printed.toString().contains("MSNsR_v6_reference.dat not found, exiting..."));
		}
		finally {
			System.setOut(stdout);
		}
		// Neither run may leave the relative output or its temporary file.
		assertFalse(new File("results_polar_relative.dat").exists());
		assertFalse(new File("results_polar_relative.tmp").exists());
	}

	@Test
	public void shortOrUnparsableLinesAddNothing() throws Exception {
		write("MSNsR_v6.dat", INPUT);
		List<double[]> clean = run(false, false, "results_polar.dat");
		List<String> noisy = new ArrayList<String>(Arrays.asList(INPUT));
		// Adds a two-field line, a line with a non-number and a blank line, each of which must be
		// skipped without changing any value.
		noisy.add(2, "30 45");
		noisy.add(5, "30 x 9");
		noisy.add("");
		write("MSNsR_v6.dat", noisy.toArray(new String[0]));
		List<double[]> rows = run(false, false, "results_polar.dat");
		// Only the first clean.size() rows are compared, with zero tolerance.
		for (int a = 0; a < clean.size(); a++)
			assertArrayEquals(clean.get(a), rows.get(a), 0.0);
	}

	@Test
	public void nearerPointWeighsMore() {
		// power 0.5 weighs by d^-2: 1 at distance 1 and 1/4 at distance 2, so (0 + 10/4) / (1 + 1/4) = 2
		double val = Results2gnuplotTrianglesPolarRelative.GetSmoothVal(0.0, 0.0, 0.5,
			new Vector<Double>(Arrays.asList(1.0, 0.0)),
			new Vector<Double>(Arrays.asList(0.0, -2.0)),
			new Vector<Double>(Arrays.asList(0.0, 10.0)));
		assertEquals(2.0, val, 1e-12);
	}

	@Test
	public void hammerPutsPoleAtTopAndRimOnAxis() {
		// When the first argument is π/2, the point is (0, 1), the top of the grid. When it is 0,
		// a second argument of ±π gives x = ∓2 and y = 0, the rim values seen in the hammer grid's
		// first and last rows.
		assertEquals(0.0, Results2gnuplotTrianglesPolarRelative.hammer_x(Math.PI / 2.0, 1.0), 1e-12);
		assertEquals(1.0, Results2gnuplotTrianglesPolarRelative.hammer_y(Math.PI / 2.0, 1.0), 1e-12);
		assertEquals(-2.0, Results2gnuplotTrianglesPolarRelative.hammer_x(0.0, -Math.PI), 1e-12);
		assertEquals(2.0, Results2gnuplotTrianglesPolarRelative.hammer_x(0.0, Math.PI), 1e-12);
		assertEquals(0.0, Results2gnuplotTrianglesPolarRelative.hammer_y(0.0, Math.PI), 1e-12);
	}
}
