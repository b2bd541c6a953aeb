/*
 * Token kind numbers for the SQL parser, and printable images of each token indexed by those
 * numbers.
 */
package com.alvator.data2.sql;

public interface SQLParserConstants
{
	int EOF                   = 0;
	int QUOTE                 = 1;
	int LSQUARE               = 2;
	int RSQUARE               = 3;
	int LBRACE                = 4;
	int RBRACE                = 5;
	int SEMICOLON             = 6;
	int COLON                 = 7;
	int SELECT                = 8;
	int DISTINCT              = 9;
	int FROM                  = 10;
	int AS                    = 11;
	int WHERE                 = 12;
	int AND                   = 13;
	int GENERATE              = 14;
	int EQUALS                = 15;
	int COMMA                 = 16;
	int STAR                  = 17;
	int STOP                  = 18;
	/**
	 * Kinds 19 to 22 have no named constant; their images in tokenImage are space, tab, carriage
	 * return and newline, so STRING_LITERAL starts at 23.
	 */
	int STRING_LITERAL        = 23;
	int IDENTIFIER            = 24;
	int LETTER                = 25;
	int DIGIT                 = 26;

	int DEFAULT               = 0;

	/**
	 * Position k holds the image of token kind k, so this array must stay aligned with the
	 * constants above when a token is added.
	 */
	String[] tokenImage = {
		"<EOF>",                  "\"\\\"\"",                
		"\"[\"",                  "\"]\"",                  
		"\"{\"",                  "\"}\"",                  
		"\";\"",                  "\":\"",                  
		"\"select\"",            "\"distinct\"",           
		"\"from\"",               "\"as\"",                 
		"\"where\"",              "\"and\"",                
		"\"generate\"",           "\"=\"",                  
		"\",\"",                  "\"*\"",                  
		"\".\"",                  "\" \"",                  
		"\"\\t\"",                "\"\\r\"",                
		"\"\\n\"",                "<STRING_LITERAL>",
		"<IDENTIFIER>",           "<LETTER>",
		"<DIGIT>"
	};
}
