/*
 * Reads an MSF alignment. Names come from the header's Name: fields. After the first token
 * containing "//", each line's first token is a row label, and the rest of that line is appended
 * to that label's sequence, so interleaved blocks join in file order. The result follows header
 * order, with '.' gaps turned into '-'.
 */
package epos.model.sequence.io;

import de.unijena.bioinf.commons.plugin.annotations.ClassExtension;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

 @ClassExtension("epos.model.sequence@AlignmentReader")
public class MSFParser extends AbstractAlignmentReader {


	/*Format:
	  
	PileUp
	Name:      species1.msf  Len: 900 Type: A  Check: 1830 Weight: 1.0
	Name:      species2.msf  Len: 900 Type: A  Check: 1830 Weight: 1.0
	……………						
	//
	               1         1         1         1         1         1         1         1         1         1
	     1         0         0         0         0         0         0         0         0         0
	   
	species1.msf   ggtgc... .....a... gg.c.t... ... ...                                    ..........
	species2.msf   ..... ..c.a.gtc. .c..a.cag. ... ...                                    ..........
	species3.msf   ..... .......... .......... ... ...                                    ..........
	species4.msf   ..... .......... .......... ... ...                                    c.........
	species5.msf   ..... .......... .......... ... ...                                    ..........						
	species6.msf   ..... .......... .......... ... ...                                    ..........
						
					   
	//
	……………………..						
	……………………..					

 	*/	
		
	
	@Override
	public void read() throws Exception {
		// file must be set; a file that cannot be opened ends the read with that error.
		BufferedReader input = null;
		// file must be set; otherwise input stays null and the read loop cannot start.
		if (file != null) {
			input = new BufferedReader(new FileReader(file));
		}

		String buff = null, token = null;
		boolean inSequences = false;

		Vector name = new Vector();
		Map htseq = new HashMap();

		try {
			while ((buff = input.readLine()) != null) {

				StringTokenizer tmpst = new StringTokenizer(buff);
				while (tmpst.hasMoreTokens()) {

					token = tmpst.nextToken();

					// Any token containing "Name:" takes the next token on the line as a sequence
					// name, in header order.
					if (token.indexOf("Name:") != -1) {
						name.addElement(tmpst.nextToken());
					}

					// sequence blocks start after the "//" line
					if (token.indexOf("//") != -1) {
						inSequences = true;
					}

					// The inner loop consumes the rest of the line, so only each line's first
					// token becomes a key. Ruler lines of digits are stored under keys like "1"
					// but never read out, because only header names are looked up.
					if (token.indexOf("//") == -1 && inSequences == true) {
						StringBuffer seq;
						// Copying into a new buffer and putting it back gives the same result as
						// appending to the stored one.
						if (htseq.containsKey(token)) {
							seq = new StringBuffer(htseq.get(token).toString());
						} else {
							seq = new StringBuffer();
							htseq.put(token, seq);
						}
						while (tmpst.hasMoreTokens()) {
							seq.append(tmpst.nextToken());
						}
						htseq.put(token, seq);
					}
				}
			}

		} catch (IOException e) {
			// An IOException is printed, and the names and rows read so far are still used.
			e.printStackTrace();
		} finally {
			input.close();
		}

		// A file without Name: fields is rejected even if it has sequence blocks.
		if (name.size() == 0) {
			throw new RuntimeException("Could not read the MSF-inputfile...");
		}

		names = new String[name.size()];
		sequences = new String[name.size()];
		for (int k = 0; k < name.size(); k++) {
			// A header name with no matching row leaves its entries in names and sequences null.
			if (htseq.get(name.get(k)) != null) {
				String seqName = name.elementAt(k).toString();
				names[k] = seqName;
				// For example, a row "gg.c" becomes "gg-c".
				sequences[k] = htseq.get(seqName).toString().replace('.', '-');
			}
		}

	}

    @Override
    public String toString() {
        return "MSF File";
    }
}
