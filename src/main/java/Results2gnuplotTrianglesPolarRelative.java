/*
 * Turns rows of (r, phi, value) into a regular grid of smoothed values that gnuplot can read.
 * results2tmpdata parses one input file into the shared static vectors, projecting each row to
 * polar x/y or to Hammer coordinates, then appends border points from the last phi sweep. main
 * clears the vectors and loads the data file, plus the reference file in relative mode. It then
 * samples GetSmoothVal at every grid node, writes the rows to a .tmp file and renames that over
 * the .dat output. The static flags hammer and relative choose the projection and whether a log
 * value or a data/reference ratio is written.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/* a convertor from MSNsR_v6.dat output to gnuplot input
 */

public class Results2gnuplotTrianglesPolarRelative {
        
	//those will be read from MSNsR_v6.dat file
	static Vector<Double> valu = new Vector<Double>();
	/**
	 * Parallel to valu: index a of valu, xvec and yvec together describe one sample in projected
	 * coordinates.
	 */
	static Vector<Double> xvec = new Vector<Double>();
	static Vector<Double> yvec = new Vector<Double>();

	/**
	 * Same layout as the three vectors above, but filled from the reference file and only used in
	 * relative mode.
	 */
	static Vector<Double> valu_ref = new Vector<Double>();
	static Vector<Double> xvec_ref = new Vector<Double>();
	static Vector<Double> yvec_ref = new Vector<Double>();

	/**
	 * Fixed settings; main reads no arguments, so the mode is chosen only here.
	 */
	static boolean hammer = false;
	static boolean relative = true;

	public static void main(String[] args) {
		
		// Only written out as a constant fourth column; results2tmpdata uses its own copy to shift
		// phi.
		double center_phi = 0.0;
		
		// The smoothness is the power passed to GetSmoothVal, and the weight falls off as
		// distance^(1/power): 0.2 gives distance^-5, 0.3 gives about distance^-3.33.
		double hammer_grid_step = 0.04;
		double hammer_grid_smoothness = 0.2;
		double polar_grid_step = 4.0;
		double polar_grid_smoothness = 0.3;

		if (relative == false) {
			if (hammer == true)
				System.out.println("Converting MSNsR_v6.dat to results_hammer.dat");
			else
				System.out.println("Converting MSNsR_v6.dat to results_polar.dat");
		}
		else {
			if (hammer == true)
				System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_hammer_relative.dat");
			else
				System.out.println("Converting MSNsR_v6.dat and MSNsR_v6_reference to results_polar_relative.dat");
		}

		// results2tmpdata only appends, so the vectors must start empty before loading.
		valu.clear();
		xvec.clear();
		yvec.clear();
		valu_ref.clear();
		xvec_ref.clear();
		yvec_ref.clear();

		if (relative == false) {
			if (hammer == true) {
				results2tmpdata(true, false);
			}
			else
				results2tmpdata(false, false);
		}
		else {
			if (hammer == true) {
				// Data first, then reference; each call fills its own set of vectors, selected by
				// the second argument.
				results2tmpdata(true, false);
				results2tmpdata(true, true);
			}
			else {
				results2tmpdata(false, false);
				results2tmpdata(false, true);
			}
		}
			

		try {
			File input = new File("MSNsR_v6.dat");
			File reference = new File("MSNsR_v6_reference.dat");
			if (input.exists() == false) {
				System.out.println("MSNsR_v6.dat not found, exiting...");
				return;
			}
			if ( (reference.exists() == false) && (relative == true) ) {
				System.out.println("MSNsR_v6_reference.dat not found, exiting...");
				return;
			}
			File output;

			if (relative == false) {
				if (hammer == true)
					output = new File("results_hammer.tmp");
				else
					output = new File("results_polar.tmp");
			}
			else {
				if (hammer == true)
					output = new File("results_hammer_relative.tmp");
				else
					output = new File("results_polar_relative.tmp");
			}

			FileWriter fw = new FileWriter(output);
			BufferedWriter out = new BufferedWriter(fw);
			if (hammer == false) {
				// The small tolerance lets the end value 90 be reached although the repeated step
				// additions drift in floating point.
				for (double x = -90.0; x <= 90.00001; x += polar_grid_step) {
					for (double y = -90.0; y <= 90.00001; y += polar_grid_step) {
						if ( (Math.abs(x) < 0.00001) && (Math.abs(y) < 0.00001) )
							continue;
						if (relative == false) {
							double val = GetSmoothVal(
								x, y,
								polar_grid_smoothness,
								xvec,
								yvec,
								valu
							);
							// Absolute mode writes log10 of the smoothed value, so a zero or
							// negative value gives -Infinity or NaN in the output.
							out.write( (x+"   "+y+"   "+Math.log10(val)) );
							out.newLine();
						}
						else {
							double val = GetSmoothVal(
								x, y,
								polar_grid_smoothness,
								xvec,
								yvec,
								valu
							);
							double value_ref = GetSmoothVal(
								x, y,
								polar_grid_smoothness,
								xvec_ref,
								yvec_ref,
								valu_ref
							);
							// Relative mode writes the plain ratio without a logarithm.
							out.write( (x+"   "+y+"   "+(  (val/value_ref)  )) );
							out.newLine();
						}
					}
				}
			}
			else {
				for (double ph = -2.0; ph <= 2.00001; ph += hammer_grid_step) {
					for (double th = 0.0; th <= 1.00001; th += hammer_grid_step) {
						if ( (Math.abs(ph) < 0.00001) && (Math.abs(th) < 0.00001) )
							continue;
						if (relative == false) {
							double val = GetSmoothVal(
								ph, th,
								hammer_grid_smoothness,
								xvec,
								yvec,
								valu
							);
							out.write( (ph+"   "+th+"   "+Math.log10(val)+"   "+center_phi) );
							out.newLine();
						}
						else {
							double val = GetSmoothVal(
								ph, th,
								hammer_grid_smoothness,
								xvec,
								yvec,
								valu
							);
							double value_ref = GetSmoothVal(
								ph, th,
								hammer_grid_smoothness,
								xvec_ref,
								yvec_ref,
								valu_ref
							);
							out.write( (ph+"   "+th+"   "+(  (val/value_ref)  )+"   "+center_phi) );
							out.newLine();
						}
					}
				}
			}
			// Closing flushes the buffered rows before the file is renamed.
			out.close();

			File new_output;
			if (relative == false) {
				if (hammer == true)
					new_output = new File("results_hammer.dat");
				else
					new_output = new File("results_polar.dat");
				// The old target is deleted first because File.renameTo may fail on some platforms
				// when the destination exists.
				if ( new_output.exists() == true )
					new_output.delete();
			}
			else {
				if (hammer == true)
					new_output = new File("results_hammer_relative.dat");
				else
					new_output = new File("results_polar_relative.dat");
				if ( new_output.exists() == true )
					new_output.delete();
			}
			// On failure the finished .tmp file is left in place.
			if ( output.renameTo(new_output) == false ) {
				System.out.println("Could not replace "+new_output+", results left in "+output+", exiting...");
				return;
			}
			System.out.println("Results converted successfully");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	              

	/**
	 * The parameters shadow the static flags of the same names; relative here picks which file and
	 * which vector set is used.
	 */
	static void results2tmpdata(boolean hammer, boolean relative) {
		
		File input;
		if (relative == false)
			input = new File("MSNsR_v6.dat");
		else
			input = new File("MSNsR_v6_reference.dat");
		
		if (input.exists() == false) {
			if (relative == false)
				System.out.println("MSNsR_v6.dat not found, exiting...");
			else
				System.out.println("MSNsR_v6_reference.dat not found, exiting...");
			return;
		}

		double center_phi = 0.0;
		
		Vector<Double> phi = new Vector<Double>();
		Vector<Double> val = new Vector<Double>();
		try {
			
			FileReader fr = new FileReader(input);
			BufferedReader in = new BufferedReader(fr);
			
			String line;
			StringTokenizer line_tokenizer;
			// prevph starts at 0, so a first row with a negative phi triggers a clear of the
			// still-empty lists.
			double ph, r, Ne, prevph = 0.0;
			
			while ( (line = in.readLine()) != null ) {
			   line_tokenizer = new StringTokenizer(line);
			   if ( line_tokenizer.hasMoreTokens() ) {
			   
				try {
					// Rows are whitespace-separated r, phi and value; a row with fewer tokens or a
					// non-number throws and is skipped by the inner catch.
					r = Double.parseDouble(line_tokenizer.nextToken());
					ph = Double.parseDouble(line_tokenizer.nextToken());
					Ne = Double.parseDouble(line_tokenizer.nextToken());
					// a decreasing phi starts a new sweep; only the last one is kept for the border
					if (ph < prevph) {
						phi.clear();
						val.clear();
					}
					phi.add(new Double(ph));
					val.add(new Double(Ne));
					prevph = ph;
					if (relative == false)
						Results2gnuplotTrianglesPolarRelative.valu.add(new Double(Ne));
					else
						Results2gnuplotTrianglesPolarRelative.valu_ref.add(new Double(Ne));

					if (hammer == false) {
						// Phi is in degrees, measured from the y axis toward x: r=10 and phi=90
						// give x=10, y≈0.
						double tmp_y = r*Math.cos(2.0*Math.PI*(ph)/360.0);
						double tmp_x = r*Math.sin(2.0*Math.PI*(ph)/360.0);
						if (relative == false) {
							Results2gnuplotTrianglesPolarRelative.xvec.add(new Double( tmp_x ));
							Results2gnuplotTrianglesPolarRelative.yvec.add(new Double( tmp_y ));
						}
						else {
							Results2gnuplotTrianglesPolarRelative.xvec_ref.add(new Double( tmp_x ));
							Results2gnuplotTrianglesPolarRelative.yvec_ref.add(new Double( tmp_y ));
						}
					}
					else {
						// Shifts phi so that center_phi lands at 180 and wraps the result into
						// 0..360; with center 0, phi=30 becomes 210, and minus 180 gives back 30
						// degrees. Theta is 90-r degrees, so r=0 maps to the pole.
						double tmp_ph = ph - (center_phi - 180.0);
						if (tmp_ph < 0.0)
							tmp_ph += 360.0;
						if (tmp_ph > 360.0)
							tmp_ph -= 360.0;
						double tmp_x = hammer_x((90.0-r)/180.0*Math.PI, (tmp_ph-180.0)*Math.PI/180.0);
						double tmp_y = hammer_y((90.0-r)/180.0*Math.PI, (tmp_ph-180.0)*Math.PI/180.0);
						if (relative == false) {
							Results2gnuplotTrianglesPolarRelative.xvec.add(new Double( tmp_x ));
							Results2gnuplotTrianglesPolarRelative.yvec.add(new Double( tmp_y ));
						}
						else {
							Results2gnuplotTrianglesPolarRelative.xvec_ref.add(new Double( tmp_x ));
							Results2gnuplotTrianglesPolarRelative.yvec_ref.add(new Double( tmp_y ));
						}
					}
				}
				catch (Exception ex) {
				   // malformed lines are skipped
				}
			   }
			}
			in.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// The last sweep's phi values are repeated at radii 90, 95, …, 125 (below 90√2≈127.3),
		// each carrying that row's value, to fill the corners of the square grid. Points outside
		// ±90 are dropped: phi=45 at R=125 gives x=y≈88.4 and is kept, while phi=0 at R=95 gives
		// y=95 and is dropped.
		if (hammer == false) {
			double R;
			for (R = 90.0; R < 90.0*Math.sqrt(2.0); R += 5.0) {
				for (int a=0; a<phi.size(); a++) {
					double tmp_y = R*Math.cos(phi.get(a).doubleValue()
					/180.0*Math.PI);
					double tmp_x = R*Math.sin(phi.get(a).doubleValue()
					/180.0*Math.PI);
					if ( !((tmp_y >= -90.0) && (tmp_y <= 90.0)) )
						continue;
					if ( !((tmp_x >= -90.0) && (tmp_x <= 90.0)) )
						continue;

					if (relative == false) {
						Results2gnuplotTrianglesPolarRelative.xvec.add(new Double( tmp_x ));
						Results2gnuplotTrianglesPolarRelative.yvec.add(new Double( tmp_y ));
						Results2gnuplotTrianglesPolarRelative.valu.add(val.get(a));
					}
					else {
						Results2gnuplotTrianglesPolarRelative.xvec_ref.add(new Double( tmp_x ));
						Results2gnuplotTrianglesPolarRelative.yvec_ref.add(new Double( tmp_y ));
						Results2gnuplotTrianglesPolarRelative.valu_ref.add(val.get(a));
					}
				}
			}
			phi.clear();
			val.clear();
		}
		else {
			// The Hammer border puts the last sweep's values on theta=0, the same place that r=90
			// maps to.
			for (int a=0; a<phi.size(); a++) {
				double tmp_ph = phi.get(a).doubleValue() - (center_phi - 180.0);
				if (tmp_ph < 0.0)
					tmp_ph += 360.0;
				if (tmp_ph > 360.0)
					tmp_ph -= 360.0;
				
				double tmp_x = hammer_x(0.0, (tmp_ph-180.0)*Math.PI/180.0);
				double tmp_y = hammer_y(0.0, (tmp_ph-180.0)*Math.PI/180.0);
				if (relative == false) {
					Results2gnuplotTrianglesPolarRelative.xvec.add(new Double( tmp_x ));
					Results2gnuplotTrianglesPolarRelative.yvec.add(new Double( tmp_y ));
					Results2gnuplotTrianglesPolarRelative.valu.add(val.get(a));
				}
				else {
					Results2gnuplotTrianglesPolarRelative.xvec_ref.add(new Double( tmp_x ));
					Results2gnuplotTrianglesPolarRelative.yvec_ref.add(new Double( tmp_y ));
					Results2gnuplotTrianglesPolarRelative.valu_ref.add(val.get(a));
				}
			}
			phi.clear();
			val.clear();
		}
	}

	
	/**
	 * Hammer x for theta=0 and phi=0 is 0; at theta=π/2 it is 0 for any phi.
	 */
	static double hammer_x(double theta, double phi) {
	
		return 2.0*Math.cos(theta)*Math.sin(phi/2.0)/Math.sqrt(1.0+Math.cos(theta)*Math.cos(phi/2.0));
		
	}
	
	/**
	 * At theta=π/2 this gives 1 for any phi, which matches the upper end of the th grid in main.
	 */
	static double hammer_y(double theta, double phi) {
	
		return Math.sin(theta)/Math.sqrt(1.0+Math.cos(theta)*Math.cos(phi/2.0));
		
	}
	
	/**
	 * Inverse-distance-weighted mean of z_data with weight 1/d^(1/power). For example, with power
	 * 0.5, points at distances 1 and 2 with values 10 and 20 get weights 1 and 0.25, giving
	 * (10+5)/1.25 = 12. Empty data gives 0/0 = NaN, and a node exactly on a sample gives an
	 * infinite weight and a NaN result.
	 */
	static double GetSmoothVal(double x, double y, double power, Vector<Double> x_data, Vector<Double> y_data, Vector<Double> z_data) {
	
		double tot = 0.0;
		double sum = 0.0;
		for (int a=0; a<x_data.size(); a++) {
			double tmp = 1.0
			/Math.pow(
				Math.sqrt(
					(x
					-x_data.get(a).doubleValue())
					*(x
					-x_data.get(a).doubleValue())
					+(y
					-y_data.get(a).doubleValue())
					*(y
					-y_data.get(a).doubleValue())
				),
				1.0/power
			);
			tot += tmp;
			sum += tmp*z_data.get(a).doubleValue();
		}
		return sum/tot;
	}
}
