/*
 * An ArrayList whose elements are whole AquaList groups of items.
 */
package com.priletra.aqua.load.balancer

class AquaPriorityList : java.util.ArrayList<AquaList>()
