package net.talvomex.cpe.index;

import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

/**
 *  Analyzer used for the schema index: splits on whitespace, lower-cases
 *  the tokens and removes stop words.
 *
 */
public class SchemaIndexAnalyzer extends Analyzer {
  
  /**
   * Creates a token stream for a field.
   * 
   * @param    fieldName    name of the field for which to fetch a stream
   * @param    reader      the stream that reads the field's value
   * 
   * @return    a new token stream suitable for parsing the field and provide terms
   * 
   */
  public final TokenStream tokenStream(String fieldName, Reader reader) {
    // The stop set is rebuilt on every call. Indexing and querying must use the same analyzer, or
    // case and stop words will not line up.
    Set            stopSet = StopFilter.makeStopSet(StandardAnalyzer.STOP_WORDS);    //Getting the list of stop_words from the analyzer
    WhitespaceTokenizer tokenizer = new WhitespaceTokenizer(reader);      //Tokenizing on the base of space
    LowerCaseFilter  filter = new LowerCaseFilter(tokenizer);            //Tokens are changed into lower case
    
    // Lower-casing runs before stop removal because the stop list is lower case, so "The" is
    // dropped too. Splitting is on whitespace only, so "index," stays one token with its comma.
    return new StopFilter(filter, stopSet);        //Removing the stop words
  }
}
