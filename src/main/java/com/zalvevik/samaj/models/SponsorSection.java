package com.zalvevik.samaj.models;

import com.chad.library.adapter.base.entity.SectionEntity;

public class SponsorSection extends SectionEntity<Sponsor> {

    /**
     * Header data; null on item rows and on headers built with the two-argument constructor.
     */
    public SponsorHeader h;

    public SponsorSection(boolean isHeader, String header) {super(isHeader,header);}

    public SponsorSection(boolean isHeader, String header,SponsorHeader sponsor) {
        super(isHeader,header);
        h = sponsor;
    }

    public SponsorSection(Sponsor sponsor) {
        super(sponsor);
    }

}
