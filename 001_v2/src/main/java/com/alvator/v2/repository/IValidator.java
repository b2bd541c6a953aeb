/*
 * Defines validators that inspect a FileObject and report each problem as an Issue to a
 * caller-supplied IssueCollector. An Issue pairs the file with one of the type codes below and a
 * MessageFormat pattern plus its arguments, which getMessage fills in, e.g. "{0} missing" with
 * "a.ds" gives "a.ds missing".
 */
package com.alvator.v2.repository;

import java.text.MessageFormat;

public interface IValidator {
    
    public void validate(FileObject fo, IssueCollector c);
    
    public static interface IssueCollector {
        
        public void add(Issue i);
        
    }
    public static class Issue {
        public final FileObject fo;
        public final int type;
        public final String pattern;
        public final String[] info;
        
        public Issue(FileObject fo, int type, String pattern, String... info) {
            this.fo = fo;
            this.type = type;
            this.pattern = pattern;
            this.info = info;
        }
        
        public String getMessage() {
            return MessageFormat.format(pattern, (Object[])info);
        }
    }
    
    static public final int ERROR = 1;
    static public final int IO_EXCEPTION = 2;
    static public final int FO_NOT_FOUND = 3;
    static public final int PART_NOT_FOUND = 4;
}
