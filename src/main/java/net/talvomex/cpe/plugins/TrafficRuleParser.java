package net.talvomex.cpe.plugins;

import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.util.DottedNumericValue;

/**
 * Splits protector rule text into statements and clauses and rebuilds it. The get* methods produce
 * the forms that the parse* methods read.
 */
public class TrafficRuleParser {

   // Parsed Expression Types
   public static final int EXPRANY = 0;
   /**
    * ExprType codes shared by TrParsedAddrExpr and TrParsedExpr; the getAddrExpr and getExpr
    * switches depend on these values.
    */
   public static final int EXPRSINGLE = 1;
   public static final int EXPRRANGE = 2;
   public static final int EXPRMASK = 3;
   public static final int EXPRSYMBOL = 4;


   // Constants and members
   private static final String RANGESEP = "-";
   private static final String MASKSEP = "/";
   private static final String NOT = "!";
   private static final String ANY = "any";
   private static final String LPAREN = "(";
   private static final String RPAREN = ")";


   /** Create an instance of TrafficRuleParser */
   TrafficRuleParser() {
   }


   /**
    * Parses a protector rule into a vector of statements.
    * @param rule the rule to be parsed.
    * @return    the vector of parsed statements.
    */
   public Vector parseRuleIntoStmts( String rule ) {
      final Vector stmts = new Vector();

      // Both ';' and newline end a statement. StringTokenizer returns no empty tokens, so ";;" or
      // a trailing ";" adds no empty statement.
      final StringTokenizer st = new StringTokenizer( rule, ";\n" );
      while ( st.hasMoreTokens() ) {
         stmts.add( st.nextToken() );
      }

      return stmts;
   }


   /**
    * Translate the statement details back into a rule string
    * @param stmtClauses  a vector of String[3] arrays with index 0 containing the adapter type ("inbound"/"outbound"/"any"/"not")
    *                     index 1 containing the ip clause and index 2 containing the datagram clause
    * @return a protector rule based on the statement details contained in the stmtClauses parameter
    */
   public String getRule( Vector stmtClauses ) {
      // One string is built for all statements, so the spacing checks below also see text from
      // earlier statements. For example, {"inbound","ip src addr a",""} gives "adapter inbound ip
      // src addr a;".
      String rule = new String();

      for ( int i = 0; i < stmtClauses.size(); i++ ) {
         final String stmtClause[] = ( String[] ) stmtClauses.get( i );
         if ( stmtClause[0].equals( "inbound" ) || stmtClause[0].equals( "outbound" ) || stmtClause[0].equals( "any" ) ) {
            rule += ( "adapter " + stmtClause[0] );
         }
         // "not" is written bare, without the "adapter" keyword.
         if ( stmtClause[0].equals( "not" ) ) {
            rule += ( stmtClause[0] );
         }
         if ( stmtClause[1].length() > 0 ) {
            if ( rule.length() > 0 ) {
               rule += " ";
            }
            rule += stmtClause[1];
         }
         if ( stmtClause[2].length() > 0 ) {
            if ( rule.length() > 0 ) {
               rule += " ";
            }
            rule += stmtClause[2];
         }
         // A row with no adapter, ip or datagram text adds no ";" only while nothing has been
         // written yet.
         if ( rule.length() > 0 ) {
            rule += ";";
         }
      }

      return rule;
   }


   /**
    * Parses a statement into three clauses
    * @param stmt the statement to be parsed.
    * @return    A String[3] that is broken into three clauses:
    *            (1) the adapter clause ("inbound"/"outbound"/"any"/"not")
    *            (2) the ip clause
    *            (3) the datagram (udp/tcp/icmp) clause.
    */
   public String[] parseStmtIntoClauses( String stmt ) {
      // Clauses start as "" so the += appends below never see null and absent clauses come back
      // empty.
      final String[] strs = new String[] { "", "", "" };

      final StringTokenizer st = new StringTokenizer( stmt, " " );
      String token = new String();
      boolean inip = false;
      boolean indatagram = false;
      // Starts true so a statement may open with "inbound" without the "adapter" keyword.
      boolean inadapter = true;

      while ( st.hasMoreTokens() ) {
         token = st.nextToken();
         if ( token.equals( "adapter" ) ) {
            inadapter = true;
         } else if ( inadapter &&
                     ( token.equals( "inbound" ) ||
                     token.equals( "outbound" ) ||
                     token.equals( "any" ) ||
                     token.equals( "not" ) ) ) {
            // Once an ip or datagram keyword has cleared inadapter, a later "any" or "not" falls
            // through to the clause text instead of replacing this value.
            strs[0] = token;
         } else if ( token.equals( "ip" ) || token.equals( "ipv6") ) {
            inip = true;
            indatagram = false;
            inadapter = false;
            strs[1] += token;
         } else if ( token.equals( "tcp" ) || token.equals( "udp" ) || token.equals( "icmp" ) || token.equals( "proto" ) ) {
            inip = false;
            inadapter = false;
            indatagram = true;
            strs[2] += token;
         } else if ( inip ) {
            strs[1] += " " + token;
         } else if ( indatagram ) {
            strs[2] += " " + token;
         }
      }

      return strs;
   }


   /**
    * Parse a ip clause in to a ParsedClause
    * @param clause the ip clause string
    * @return  a ParsedClause object.
    */
   public TrParsedClause parseIpClause( String clause ) {
      final TrParsedClause parsedClause = new TrParsedClause();
      final StringTokenizer st = new StringTokenizer( clause, " " );
      String token = new String();
      boolean insrc = false;
      boolean indest = false;

      while ( st.hasMoreTokens() ) {
         token = st.nextToken();
         // The last "ip" or "ipv6" seen sets the type.
         if ( token.equals( "ip" ) || token.equals( "ipv6") ) {
            parsedClause.clauseType = token;
         } else if ( token.equals( "src" ) || token.equals( "intruder" ) ) {
            insrc = true;
            indest = false;
         } else if ( token.equals( "dst" ) || token.equals( "victim" ) ) {
            insrc = false;
            indest = true;
         } else if ( token.equals( "addr" ) ) {
            // "addr" is only a connector and adds nothing.
            continue;
         } else {
            token = token.trim();
            if ( token.length() > 0 ) {
               final boolean Not = token.startsWith( "!" );
               if ( token.length() > 0 ) {
                  if ( Not ) {
                     token = token.substring( 2, token.length() - 1 );
                  }
                  if ( insrc ) {
                     // Values are appended with no separator, and the flag of the last value on a
                     // side wins. Values before any src/dst keyword are dropped.
                     parsedClause.srcNot = Not;
                     parsedClause.srcClause += token;
                  } else if ( indest ) {
                     parsedClause.destNot = Not;
                     parsedClause.destClause += token;
                  }
               }
            }
         }
      }

      return parsedClause;
   }


   /**
    * Parse a datagram clause string into a ParsedClause
    * @param clause the datagram clause string
    * @return  a ParsedClause object.
    */
   public TrParsedClause parseDatagramClause( String clause ) {
      final TrParsedClause parsedClause = new TrParsedClause();
      final StringTokenizer st = new StringTokenizer( clause, " " );
      String token = new String();
      boolean insrc = false;
      boolean indest = false;
      boolean inprotocol = true;

      while ( st.hasMoreTokens() ) {
         token = st.nextToken();
         // "proto" is kept as the clause type so getDatagramClause can write its values without a
         // qualifier.
         if ( token.equals( "proto" ) ) {
            parsedClause.clauseType = token;
            inprotocol = true;
         } else if ( token.equals( "tcp" ) || token.equals( "udp" ) || token.equals( "icmp" ) ) {
            parsedClause.clauseType = token;
         } else if ( token.equals( "src" ) || token.equals( "intruder" ) || token.equals( "type" ) ) {
            insrc = true;
            indest = false;
         } else if ( token.equals( "dst" ) || token.equals( "victim" ) || token.equals( "code" ) ) {
            insrc = false;
            indest = true;
         } else if ( token.equals( "port" ) ) {
            continue;
         } else {
            token = token.trim();
            if ( token.length() > 0 ) {
               final boolean Not = token.startsWith( "!" );
               if ( token.length() > 0 ) {
                  if ( Not ) {
                     // Same "!(x)" form as in parseIpClause.
                     token = token.substring( 2, token.length() - 1 );
                  }
                  if ( insrc ) {
                     parsedClause.srcNot = Not;
                     parsedClause.srcClause += token;
                  } else if ( indest ) {
                     parsedClause.destNot = Not;
                     parsedClause.destClause += token;
                  } else {
                     // values without a src/dst qualifier (e.g. proto values) go to the source side
                     inprotocol = true;
                     parsedClause.srcNot = Not;
                     parsedClause.srcClause += token;
                  }
               }
            }
         }
      }

      return parsedClause;
   }


   /**
    * Parse an address expression from a string into a ParsedAddrExpr object.
    * @param expr the address expression to be parsed.
    * @return    the address expression.
    */
   public TrParsedAddrExpr parseAddressExpr( String expr ) {
      final TrParsedAddrExpr addr = new TrParsedAddrExpr();

      expr = expr.trim();

      if ( expr.length() > 0 ) {
         int offset;
         if ( ( offset = expr.indexOf( RANGESEP ) ) != -1 ) {
            addr.ExprType = EXPRRANGE;
            addr.val1 = expr.substring( 0, offset );
            addr.val2 = expr.substring( offset + 1 );
         } else if ( ( offset = expr.indexOf( MASKSEP ) ) != -1 ) {
            addr.ExprType = EXPRMASK;
            addr.val1 = expr.substring( 0, offset );
            addr.val2 = expr.substring( offset + 1 );
         } else if ( expr.equals( ANY ) ) {
            addr.ExprType = EXPRANY;
            addr.val1 = expr;
         } else if ( DottedNumericValue.stringToDottedNumericValue( expr ).equals( DottedNumericValue.EMPTY_DOTTED_NUMERIC_VALUE ) ) {
            addr.ExprType = EXPRSYMBOL;
            addr.val1 = expr;
         } else {
            addr.ExprType = EXPRSINGLE;
            addr.val1 = expr;
         }
      }

      // Blank input returns the new TrParsedAddrExpr with none of these fields set here.
      return addr;
   }


   /**
    * Parse an expression from a string into a ParsedExpr object.
    * @param expr the expression to be parsed.
    * @return    the expression.
    */
   public TrParsedExpr parseExpr( String expr ) {
      final TrParsedExpr parsedExpr = new TrParsedExpr();

      expr = expr.trim();

      if ( expr.length() > 0 ) {
         int offset;
         // A '-' anywhere, even inside a name, makes this a range. There is no mask form for these
         // expressions.
         if ( ( offset = expr.indexOf( RANGESEP ) ) != -1 ) {
            parsedExpr.ExprType = EXPRRANGE;
            parsedExpr.val1 = expr.substring( 0, offset );
            parsedExpr.val2 = expr.substring( offset + 1 );
         } else if ( expr.equals( ANY ) ) {
            parsedExpr.ExprType = EXPRANY;
            parsedExpr.val1 = expr;
         } else if ( Character.isLetter( expr.charAt( 0 ) ) ) {
            parsedExpr.ExprType = EXPRSYMBOL;
            parsedExpr.val1 = expr;
         } else {
            parsedExpr.ExprType = EXPRSINGLE;
            parsedExpr.val1 = expr;
         }
      }

      return parsedExpr;
   }


   /**
    * Parse a symbol from a string into a ParsedSymbolExpr object.
    * @param symbol the symbol to be parsed.
    * @return    the symbol.
    */
   public TrParsedSymbol parseSymbol( String symbol ) {
      final TrParsedSymbol parsedSymbol = new TrParsedSymbol();

      symbol = symbol.trim();

      if ( symbol.length() > 0 ) {
         // The leading '!' is removed, and the parentheses getSymbol puts around a negated list.
         parsedSymbol.not = symbol.startsWith( NOT );
         if ( parsedSymbol.not ) {
            parsedSymbol.csvList = symbol.substring( 1 ).replaceFirst( "^\\((.*)\\)$", "$1" );
         } else {
            parsedSymbol.csvList = symbol;
         }
      }

      return parsedSymbol;
   }


   /**
    * Get a ip clause string from a collection of address expressions and types
    * @param clauseType  the type of clause, either "ip" or "ipv6"
    * @param srcExprs  the source addresses expressions delimited by commas
    * @param srcType  the source type, "src" or "intruder"
    * @param srcNot  whether or not the source addr expressions are ! (not)
    * @param destExprs  the destination addresses expressions delimited by commas
    * @param destType  the destination type, "dst" or "victim"
    * @param destNot  whether or not the destination addr expressions are ! (not)
    * @return  a ip clause string from a collection of address expressions and types
    */
   public String getIpClause( String clauseType, String srcExprs, String srcType, boolean srcNot, String destExprs, String destType, boolean destNot ) {
      String clauseText = "";

      // With both sides empty the clause is "", so getRule leaves it out.
      if ( srcExprs.length() > 0 || destExprs.length() > 0 ) {
         clauseText = clauseType + " ";
         if ( srcExprs.length() > 0 ) {
            clauseText += srcType + " addr ";
            if ( srcNot ) {
               clauseText += "!(";
            }
            clauseText += srcExprs;
            if ( srcNot ) {
               clauseText += ")";
            }
         }
         if ( destExprs.length() > 0 ) {
            if ( clauseText.length() > 0 ) {
               clauseText += " ";
            }
            clauseText += destType + " addr ";
            if ( destNot ) {
               clauseText += "!(";
            }
            clauseText += destExprs;
            if ( destNot ) {
               clauseText += ")";
            }
         }
      }

      return clauseText;
   }


   /**
    * Get a datagram clause string from the source and destination expressions
    * @param clauseType   the type of clause
    * @param srcExprs  the source expressions
    * @param srcType  the source type indicator
    * @param srcNot   whether or not the source expressions are complemented
    * @param destExprs  the destination expressions
    * @param destType  the destination type indicator
    * @param destNot   whether or not the destination expressions are complemented
    * @return   a new datagram clause based on the source and destination expressions.
    */
   public String getDatagramClause( String clauseType, String srcExprs, String srcType, boolean srcNot, String destExprs, String destType, boolean destNot ) {
      String clauseText = "";

      if ( srcExprs.length() > 0 || destExprs.length() > 0 ) {
         clauseText = clauseType + " ";
         if ( srcExprs.length() > 0 ) {
            // Example: ("tcp","80","src",false,"1024-2048","dst",true) gives "tcp src port 80 dst
            // port !(1024-2048)". For icmp the keywords are "type" and "code" instead.
            if ( clauseType.equals( "icmp" ) ) {
               clauseText += "type ";
            } else if ( clauseType.equals( "proto" ) ) {
               // proto values carry no qualifier
            } else {
               clauseText += srcType + " port ";
            }
            if ( srcNot ) {
               clauseText += "!(";
            }
            clauseText += srcExprs;
            if ( srcNot ) {
               clauseText += ")";
            }
         }
         if ( destExprs.length() > 0 ) {
            if ( clauseText.length() > 0 ) {
               clauseText += " ";
            }
            if ( clauseType.equals( "icmp" ) ) {
               clauseText += "code ";
            } else if ( clauseType.equals( "proto" ) ) {
               // proto values carry no qualifier
            } else {
               clauseText += destType + " port ";
            }
            if ( destNot ) {
               clauseText += "!(";
            }
            clauseText += destExprs;
            if ( destNot ) {
               clauseText += ")";
            }
         }
      }

      return clauseText;
   }


   /**
    * Translate the addr expression data into a string address expression.
    * @param addrExprs   the addr expression data object
    * @return   the address expression as a String.
    */
   public String getAddrExpr( TrParsedAddrExpr addrExprs ) {
      String addrStr = "";

      // An ExprType outside the five codes yields "". EXPRANY always writes "any", whatever val1
      // holds.
      switch ( addrExprs.ExprType ) {
         case EXPRANY:
            addrStr = ANY;
            break;
         case EXPRSINGLE:
            addrStr += addrExprs.val1;
            break;
         case EXPRRANGE:
            addrStr += addrExprs.val1 + RANGESEP + addrExprs.val2;
            break;
         case EXPRMASK:
            addrStr += addrExprs.val1 + MASKSEP + addrExprs.val2;
            break;
         case EXPRSYMBOL:
            addrStr += addrExprs.val1;
            break;
      }

      return addrStr;
   }


   /**
    * Translate the expression data into a string expression.
    * @param expr   the expression data object
    * @return   the expression as a String.
    */
   public String getExpr( TrParsedExpr expr ) {
      String exprStr = "";

      // This switch has no EXPRMASK case, so a mask expression yields "".
      switch ( expr.ExprType ) {
         case EXPRANY:
            exprStr = ANY;
            break;
         case EXPRSINGLE:
            exprStr += expr.val1;
            break;
         case EXPRRANGE:
            exprStr += expr.val1 + RANGESEP + expr.val2;
            break;
         case EXPRSYMBOL:
            exprStr += expr.val1;
            break;
      }

      return exprStr;
   }


   /**
    * Translates the symbol from the specified string to the standard symbol format.
    * @param csvList the list of comma separated values
    * @param not  whether or not the list is a 'not' (!) list.
    * @return the string containing the standardized symbol string
    */
   public String getSymbol( String csvList, boolean not ) {
      String symbol = "";

      // A negated list comes out as "!(a,b)"; the symbol local is never used.
      if ( not ) {
         return NOT + LPAREN + csvList + RPAREN;
      } else {
         return csvList;
      }
   }


}
