// Stand-in for SocialPerson of ASNE (com.github.gorbin.asne), which no registry serves.
package com.github.gorbin.asne.core.persons;

/**
 * A person of a social network: id, display name, picture and profile addresses, email.
 */
public class SocialPerson {
    public String id;
    public String name;
    public String avatarURL;
    public String profileURL;
    public String email;
}
