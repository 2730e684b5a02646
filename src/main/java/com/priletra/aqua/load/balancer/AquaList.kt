/*
 * A named ArrayList type that holds AquaItem entries and adds no behaviour of its own.
 */
package com.priletra.aqua.load.balancer

class AquaList : java.util.ArrayList<AquaItem>()
