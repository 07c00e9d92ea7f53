/*
 * Stand-in for BaseRepository of the maker's com.cq1080.jpa library, which no registry serves.
 * It holds only the members that this project calls; Spring Data JPA does the work.
 */
package com.cq1080.jpa.repository;

import java.util.List;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

@NoRepositoryBean
public interface BaseRepository<T> extends Repository<T, Long> {

    <S extends T> S save(S entity);

    List<T> findAll(Specification<T> spec);
}
