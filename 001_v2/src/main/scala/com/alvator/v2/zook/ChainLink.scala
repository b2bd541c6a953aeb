/*
 * Each link handles a DKEvent and may hand it to the next link. The remaining chain is passed
 * along as an immutable list.
 */
package com.alvator.v2.zook

abstract class ChainLink {

    def init (chain: List[ChainLink]) {
        chain match {
            case head :: tail => head.init (tail)
            case _ =>
        }
    }
        
    def process (event: DKEvent, chain: List[ChainLink])

    /**
     * The event is dropped when the chain is empty.
     */
    def next (event: DKEvent, chain: List[ChainLink]) {
        chain match {
            case head :: tail => head.process (event, tail)
            case _ =>
        }
    }     
    
 }
