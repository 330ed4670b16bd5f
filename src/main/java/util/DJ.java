/*
 * Gathers static helpers for a numerical program: a shared seeded random source, index shuffling,
 * activation functions, whole-array statistics, reshaping, error measures, log printing and
 * launchers for pattern, graph and property viewers. Statistics chain together, since normalize
 * calls average and stdDev and stdDev calls average again. The print overloads turn ints, floats,
 * doubles, arrays, tensors and lists into text and pass it to the matching LogEditor method. The
 * one shared state is two static fields: the console set by the constructor, which
 * getPropertyViewer needs, and a random generator created on first request.
 */
package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import tensor.DoubleTensor;
import tensor.Tensor;

import view.Console;
import view.GraphViewerLauncher;
import view.PatternViewerLauncher;
import view.PropertyViewer;

public class DJ {
	
	/**
	 * Static although the constructor sets it, so the most recently built DJ decides which console
	 * every static caller sees.
	 */
	private static Console logFrame;
	/**
	 * Created lazily by getRandom and then reused, so all callers draw from one sequence.
	 */
	private static Random random;
	
	
	/**
	 * Passing null here clears the shared console, after which checkDJ returns false.
	 */
	public DJ(Console logFrame0){
		logFrame = logFrame0;
	}
	
	
	/**
	 * Reports whether a console has been installed, letting callers test before getPropertyViewer,
	 * which would otherwise dereference null.
	 */
	public static boolean checkDJ(){
		if(logFrame != null){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * The fixed seed makes the sequence the same on every run, provided calls happen in the same
	 * order.
	 */
	public static Random getRandom(){
		if(random == null){
			random = new Random(314159265);
		}
		return random;
	}
	
	
	/**
	 * Returns 0..num-1 in shuffled order, for example num=4 could give [2, 0, 3, 1]; num of zero
	 * or less gives an empty list.
	 */
	public static ArrayList<Integer> permutationRandom(int num){
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i=0; i<num; i++){
			list.add(i);
		}
		// This shuffle uses Collections' own default randomness, not the seeded generator from
		// getRandom, so its order is not tied to that seed.
		Collections.shuffle(list);
		return list;
	}
	
	
	/**
	 * Logistic function mapping any input into (0, 1); x=0 gives 1/(1+1) = 0.5.
	 */
	public static double sigmoid(double x){
		double y = 1.0/(1.0+Math.exp(-x));
		return y;
	}
	
	
	public static double tanh(double x){
		double y = Math.tanh(x);
		return y;
	}
	
	
	/**
	 * Zero itself falls in the first branch, though both branches would give 0 there.
	 */
	public static double reLU(double x){
		double y;
		if(x<=0){y = 0;}else{y = x;}
		return y;
	}
	
	
	/**
	 * Negative inputs keep a slope of 0.01, so x=-2 gives -0.02 instead of ReLU's 0.
	 */
	public static double leakyReLU(double x){
		double y;
		if(x<=0){y = 0.01*x;}else{y = x;}
		return y;
	}
	
	
	public static int boolToInt(boolean b){
		int i;
		if(b == true){i=1;}else{i=0;}
		return i;
	}
	
	
	/**
	 * Mean over all elements, with the column count taken from the first row, so every row must
	 * have at least that many entries; longer rows are only partly read. Example: {{1,2},{3,4}}
	 * sums to 10 and returns 10/4 = 2.5.
	 */
	public static double average(double[][] original){
		double sum = 0.0;
		int row = original.length;
		int col = original[0].length;
		for(int i=0; i<row; i++){
			for(int j=0; j<col; j++){
				sum += original[i][j];
			}
		}
		int elementNumber = row*col;
		// An input like new double[1][0] is logged here and gives NaN, while new double[0][]
		// throws at original[0] before any check.
		if(elementNumber <= 0){
			LogEditor.print("***** ERROR ***** DJ.avarage(): ");
			LogEditor.print("Element number of array <= 0.");
			return Double.NaN;
		}
		double average = sum/elementNumber;
		return average;
	}
	
	
	/**
	 * Population standard deviation, dividing by the element count rather than count minus one.
	 * Example: {{1,2},{3,4}} has mean 2.5, squared deviations 2.25+0.25+0.25+2.25 = 5, and
	 * sqrt(5/4) is about 1.118.
	 */
	public static double stdDev(double[][] original){
		double average = DJ.average(original);
		double sum = 0.0;
		int row = original.length;
		int col = original[0].length;
		for(int i=0; i<row; i++){
			for(int j=0; j<col; j++){
				double diff = original[i][j]-average;
				sum += diff*diff;
			}
		}
		int elementNumber = row*col;
		// For an empty inner row the earlier average call has already logged and returned NaN, so
		// this check logs a second message.
		if(elementNumber <= 0){
			LogEditor.print("***** ERROR ***** DJr.stdDev(): ");
			LogEditor.print("Element number of array <= 0.");
			return Double.NaN;
		}
		double stdDev = Math.sqrt(sum/elementNumber);
		return stdDev;
	}
	
	
	/**
	 * Z-score of each element using the whole array's mean and deviation, written into a new array
	 * so the input stays unchanged. Example: {{1,2},{3,4}} maps 1 to (1-2.5)/1.118, about -1.342.
	 */
	public static double[][] normalize(double[][] original){
		double average = DJ.average(original);
		double stdDev = DJ.stdDev(original);
		// Only an exact zero deviation, meaning all elements are equal, passes this test, and
		// callers then receive null. A NaN deviation compares false, so a 1x0 input goes on and
		// returns an empty 1x0 array.
		if(stdDev <= Double.MIN_VALUE){
			LogEditor.print("***** ERROR ***** DJ.normalize(): ");
			LogEditor.print("Standard Deviation is neary Zero.");
			return null;
		}
		int row = original.length;
		int col = original[0].length;
		double[][] normalizedArray = new double[row][col];
		for(int i=0; i<row; i++){
			for(int j=0; j<col; j++){
				normalizedArray[i][j] = (original[i][j]-average)/stdDev;
			}
		}
		return normalizedArray;
	}
	
	
	/**
	 * Fills the result row by row from the start of the flat array: {1,2,3,4,5,6} with 2 and 3
	 * gives [[1,2,3],[4,5,6]]. The input needs at least resultRow*resultCol values; extra values
	 * are ignored and too few throw an index exception.
	 */
	public static double[][] reshape(double[] original, int resultRow, int resultCol){
		double[][] result = new double[resultRow][resultCol];
		int k=0;
		for(int i=0; i<resultRow; i++){
			for(int j=0; j<resultCol; j++){
				result[i][j] = original[k];
				k++;
			}
		}
		return result;
	}
	
	
	/**
	 * Plain sum of squared differences with no halving or averaging; the length comes from y, so
	 * teach must be at least as long. Example: y={0.8,0.2}, teach={1,0} gives 0.04+0.04 = 0.08.
	 */
	public static double getSquareError(double[] y, double[] teach){
		double sum = 0.0;
		int nodeNum = y.length;
		for(int k=0; k<nodeNum; k++){
			double diff = y[k] - teach[k];
			sum += diff * diff;
		}
		return sum;
	}
	
	
	/**
	 * Cross-entropy summed over outputs, where only entries with nonzero teach contribute.
	 * Example: teach={0,1}, y={0.3,0.7} gives -log(0.7000001), about 0.357.
	 */
	public static double getEntropyError(double[] y, double[] teach){
		double sum = 0.0;
		int nodeNum = y.length;
		for(int k=0; k<nodeNum; k++){
			//small offset keeps log() away from zero
			sum -= teach[k] * Math.log(y[k] + 1e-7);
		}
		return sum;
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(int val){
		LogEditor.print_(Integer.toString(val));
	}
	public static void print(int val){
		LogEditor.print(Integer.toString(val));
	}
	public static void _print_(int val){
		LogEditor._print_(Integer.toString(val));
	}
	public static void _print(int val){
		LogEditor._print(Integer.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(float val){
		LogEditor.print_(Float.toString(val));
	}
	public static void print(float val){
		LogEditor.print(Float.toString(val));
	}
	public static void _print_(float val){
		LogEditor._print_(Float.toString(val));
	}
	public static void _print(float val){
		LogEditor._print(Float.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(double val){
		LogEditor.print_(Double.toString(val));
	}
	public static void print(double val){
		LogEditor.print(Double.toString(val));
	}
	public static void _print_(double val){
		LogEditor._print_(Double.toString(val));
	}
	public static void _print(double val){
		LogEditor._print(Double.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message){
		LogEditor.print_(message);
	}
	public static void print(String message){
		LogEditor.print(message);
	}
	public static void _print_(String message){
		LogEditor._print_(message);
	}
	public static void _print(String message){
		LogEditor._print(message);
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, String val){
		LogEditor.print_(message+val);
	}
	public static void print(String message, String val){
		LogEditor.print(message+val);
	}
	public static void _print_(String message, String val){
		LogEditor._print_(message+val);
	}
	public static void _print(String message, String val){
		LogEditor._print(message+val);
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, int val){
		LogEditor.print_(message+Integer.toString(val));
	}
	public static void print(String message, int val){
		LogEditor.print(message+Integer.toString(val));
	}
	public static void _print_(String message, int val){
		LogEditor._print_(message+Integer.toString(val));
	}
	public static void _print(String message, int val){
		LogEditor._print(message+Integer.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, float val){
		LogEditor.print_(message+Float.toString(val));
	}
	public static void print(String message, float val){
		LogEditor.print(message+Float.toString(val));
	}
	public static void _print_(String message, float val){
		LogEditor._print_(message+Float.toString(val));
	}
	public static void _print(String message, float val){
		LogEditor._print(message+Float.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, double val){
		LogEditor.print_(message+Double.toString(val));
	}
	public static void print(String message, double val){
		LogEditor.print(message+Double.toString(val));
	}
	public static void _print_(String message, double val){
		LogEditor._print_(message+Double.toString(val));
	}
	public static void _print(String message, double val){
		LogEditor._print(message+Double.toString(val));
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, int[] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, int[] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, int[] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, int[] val){
		LogEditor._print(message+arrayToString(val));
	}
	/**
	 * Output begins with "=\n", so print("w", new int[]{1,2}) logs "w=\n[1, 2]"; the float and
	 * double versions below format the same way.
	 */
	public static String arrayToString(int[] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		// Index 0 is read before any length check, so an empty array throws here.
		sb.append("["+array[0]);
		for(int i=1; i<array.length; i++){
			sb.append(", "+array[i]);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, int[][] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, int[][] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, int[][] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, int[][] val){
		LogEditor._print(message+arrayToString(val));
	}
	/**
	 * Rows are read one by one, so they may differ in length, but each must hold at least one
	 * element. Example: {{1,2},{3,4}} becomes "=\n[[1, 2]\n[3, 4]\n]", with the closing bracket on
	 * its own line.
	 */
	public static String arrayToString(int[][] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		sb.append("["+"["+array[0][0]);
		for(int j=1; j<array[0].length; j++){
			sb.append(", "+array[0][j]);
		}
		sb.append("]\n");
		for(int i=1; i<array.length; i++){
			sb.append("["+array[i][0]);
			for(int j=1; j<array[i].length; j++){
				sb.append(", "+array[i][j]);
			}
			sb.append("]\n");
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, float[] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, float[] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, float[] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, float[] val){
		LogEditor._print(message+arrayToString(val));
	}
	public static String arrayToString(float[] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		sb.append("["+array[0]);
		for(int i=1; i<array.length; i++){
			sb.append(", "+array[i]);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, float[][] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, float[][] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, float[][] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, float[][] val){
		LogEditor._print(message+arrayToString(val));
	}
	public static String arrayToString(float[][] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		sb.append("["+"["+array[0][0]);
		for(int j=1; j<array[0].length; j++){
			sb.append(", "+array[0][j]);
		}
		sb.append("]\n");
		for(int i=1; i<array.length; i++){
			sb.append("["+array[i][0]);
			for(int j=1; j<array[i].length; j++){
				sb.append(", "+array[i][j]);
			}
			sb.append("]\n");
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, double[] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, double[] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, double[] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, double[] val){
		LogEditor._print(message+arrayToString(val));
	}
	public static String arrayToString(double[] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		sb.append("["+array[0]);
		for(int i=1; i<array.length; i++){
			sb.append(", "+array[i]);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print_(String message, double[][] val){
		LogEditor.print_(message+arrayToString(val));
	}
	public static void print(String message, double[][] val){
		LogEditor.print(message+arrayToString(val));
	}
	public static void _print_(String message, double[][] val){
		LogEditor._print_(message+arrayToString(val));
	}
	public static void _print(String message, double[][] val){
		LogEditor._print(message+arrayToString(val));
	}
	public static String arrayToString(double[][] array){
		StringBuilder sb = new StringBuilder();
		sb.append("=\n");
		sb.append("["+"["+array[0][0]);
		for(int j=1; j<array[0].length; j++){
			sb.append(", "+array[0][j]);
		}
		sb.append("]\n");
		for(int i=1; i<array.length; i++){
			sb.append("["+array[i][0]);
			for(int j=1; j<array[i].length; j++){
				sb.append(", "+array[i][j]);
			}
			sb.append("]\n");
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	//Print the message on log (DJ.print version).
	public static void print(String message, Tensor val){
		// Only the print and _print variants exist for tensors; the text is whatever the tensor's
		// toString returns, and a null tensor throws.
		LogEditor.print(message+val.toString());
	}
	public static void _print(String message, Tensor val){
		LogEditor._print(message+val.toString());
	}
	
	
	//Print ArrayList (DJ.print version).
	public static void printList_(String message, ArrayList<?> list){
		// These four follow the same naming as the value printers but format the list through
		// listToStringBuilder.
		StringBuilder sb = listToStringBuilder(list);
		LogEditor.print_(message+sb.toString());
	}
	public static void printList(String message, ArrayList<?> list){
		StringBuilder sb = listToStringBuilder(list);
		LogEditor.print(message+sb.toString());
	}
	public static void _printList_(String message, ArrayList<?> list){
		StringBuilder sb = listToStringBuilder(list);
		LogEditor._print_(message+sb.toString());
	}
	public static void _printList(String message, ArrayList<?> list){
		StringBuilder sb = listToStringBuilder(list);
		LogEditor._print(message+sb.toString());
	}
	/**
	 * Every element, the first included, is preceded by ", ", so [a, b] becomes ", a, b" and an
	 * empty list adds nothing after the message.
	 */
	public static StringBuilder listToStringBuilder(ArrayList<?> list){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<list.size(); i++){
			sb.append(", "+list.get(i));
		}
		return sb;
	}
	
	
	//Pattern Viewer
	public static PatternViewerLauncher pattern(int patternType0, double[][] patternArray0){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternArray0);
		return patternVL;
	}
	public static PatternViewerLauncher pattern(int patternType0, double[][] patternTensor0,
												int patternType1, double[][] patternTensor1){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternTensor0,
																	patternType1, patternTensor1);
		return patternVL;
	}
	public static PatternViewerLauncher pattern(int patternType0, double[][][] patternTensor0,
			  									int patternType1, double[][] patternTensor1){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternTensor0,
																	patternType1, patternTensor1);
		return patternVL;
	}
	public static PatternViewerLauncher pattern(int patternType0, double[][][] patternTensor0,
												int patternType1, double[][][] patternTensor1){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternTensor0,
																	patternType1, patternTensor1);
		return patternVL;
	}
	public static PatternViewerLauncher pattern(int patternType0, Tensor patternTensor0){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternTensor0);
		return patternVL;
	}
	public static PatternViewerLauncher pattern(int patternType0, Tensor patternTensor0,
												int patternType1, Tensor patternTensor1){
		PatternViewerLauncher patternVL = new PatternViewerLauncher(patternType0, patternTensor0,
																	patternType1, patternTensor1);
		return patternVL;
	}
	
	
	//Graph Viewer
	public static GraphViewerLauncher graph(int epoch, int interval, String[] dataName, double[] graphData){
		GraphViewerLauncher graphVL = new GraphViewerLauncher(epoch, interval, dataName, graphData);
		return graphVL;
	}
	public static GraphViewerLauncher graph(int epoch, int interval, String[] dataName, DoubleTensor graphData){
		GraphViewerLauncher graphVL = new GraphViewerLauncher(epoch, interval, dataName, graphData);
		return graphVL;
	}
	
	
	//Property Viewer
	public static PropertyViewer getPropertyViewer(){
		// Requires a DJ to have been constructed with a non-null console first; otherwise logFrame
		// is null and this call throws.
		return logFrame.getPropertyViewer();
	}
}
