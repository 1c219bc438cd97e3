/*
 * Wraps either a section header or a single Sponsor for a sectioned list, using SectionEntity from
 * the com.chad adapter library. Header sections pass isHeader and a title, and the three-argument
 * form also keeps a SponsorHeader, which stays null otherwise.
 */
package com.zalvevik.samaj.models;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SponsorSection extends SectionEntity<Sponsor> {

    public SponsorHeader sponsorHeader;

    public SponsorSection(boolean isHeader, String header) {super(isHeader,header);}

    public SponsorSection(boolean isHeader, String header,SponsorHeader sponsorHeader) {
        super(isHeader,header);
        this.sponsorHeader = sponsorHeader;
    }

    public SponsorSection(Sponsor sponsor) {
        super(sponsor);
    }

}
