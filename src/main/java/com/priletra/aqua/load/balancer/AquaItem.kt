/*
 * Mutable record for one balancer entry, with protocols held as string-to-string pairs and status
 * starting at UNKNOWN.
 */
package com.priletra.aqua.load.balancer

import com.google.gson.internal.LinkedTreeMap

class AquaItem {
    var contentId : Int  = 0
    var id : String?  = null
    var timeToShift : Long = 0
    var name : String  = ""
    var protocols : LinkedTreeMap<String , String> = LinkedTreeMap<String, String>()
    var status = AquaStatus.UNKNOWN
}
