/*
 * Five fixed section values, declared in order from Overview to People.
 */
package com.p2p.detska_sit.ui

enum class ManagementSection {
    Overview,
    Schools,
    Users,
    Parents,
    People
}
