/*
 * Plain ArrayList of AquaPriorityList entries that adds no members of its own.
 */
package com.priletra.aqua.load.balancer

internal class AquaZoneList : ArrayList<AquaPriorityList>()
