// Stand-in for ir.metrix.session.SessionActivity (the Metrix SDK's record of one screen in a session; not served
// by any registry): a is the activity's name, d the time spent in it in milliseconds.
package ir.metrix.session

class SessionActivity(val a: String, var d: Long)
